/*
 * Drives a stage view that hosts three news scenes: a vertical list, a news detail and a
 * horizontal channel scene. They are kept in a map by index, and events from the EventBus switch
 * between them. A request is stored as one pending scene and applied only while the stage is
 * visible. Applying it leaves the old scene, enters the new one, posts a SceneChangeEvent and then
 * adapts the toolbar. handleScene routes backward navigation: the detail and channel scenes return
 * to the vertical list, and the vertical list hides the stage. A blank page load shows the stage
 * and picks a scene from pending state or from the launching intent.
 */
package com.drarivik.browser.news.stage;

import android.content.Intent;
import android.support.annotation.UiThread;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.ui.push.NewsPushMessage;
import com.drarivik.util.log.Logger;
import com.drarivik.browser.MainController;
import com.drarivik.browser.events.HideStageEvent;
import com.drarivik.browser.events.UrlLoadedEvent;
import com.drarivik.browser.home.view.pbnews.NewsCard;
import com.drarivik.browser.news.NewsDetailScene;
import com.drarivik.browser.news.NewsEvents;
import com.drarivik.browser.news.NewsSceneEvents;
import com.drarivik.browser.ui.widget.ToolBar;
import com.telbenex.cc.R;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class StageController implements ISceneHandle{

  public static final String TAG = StageController.class.getSimpleName();

  private final MainController mainController;
  private final EventBus eventBus;
  private final View contentView;

  /**
   * Keyed by the SCENE_* constants. currentSceneIndex is -1 when no scene is active, and
   * scenes.get(-1) returns null, so lookups simply find nothing.
   */
  private final ArrayMap<Integer, IScene> scenes = new ArrayMap<>();
  private int currentSceneIndex;

  private boolean visible = false;
  private boolean pendingHomeSwitch = false;
  /**
   * Set when a detail scene is opened with suppression and cleared when that scene is left. While
   * it is set, about:blank loads do not show the stage.
   */
  private boolean suppressBlankLoad = false;

  private static final int SCENE_VERTICAL_NEWS = 0;
  private static final int SCENE_NEWS_DETAIL = 1;
  private static final int SCENE_HORIZONTAL_NEWS = 2;

  public StageController(MainController mainController) {
    this.mainController = mainController;
    eventBus = this.mainController.getEventBus();
    contentView = this.mainController.getRootView().findViewById(R.id.ot);

    NewsSceneEvents scene = new NewsSceneEvents(this, contentView, this.mainController.getNewsController());
    scenes.put(SCENE_VERTICAL_NEWS, scene);
    NewsDetailScene detailScene = new NewsDetailScene(this, contentView);
    scenes.put(SCENE_NEWS_DETAIL, detailScene);
    com.drarivik.browser.pbnews.channel.ChannelScene horizontalScene =
        new com.drarivik.browser.pbnews.channel.ChannelScene(this, contentView,
            this.mainController.getNewsController());
    scenes.put(SCENE_HORIZONTAL_NEWS, horizontalScene);

    // Registration comes last so that events arrive only after every scene exists.
    currentSceneIndex = -1;
    eventBus.register(this);
  }

  private void setPendingScene(PendingScene event) {
    this.pendingScene = event;
  }

  /**
   * At most one request waits here. A later request replaces an earlier one that has not been
   * applied yet.
   */
  private PendingScene pendingScene;

  @UiThread
  private boolean switchTo(int scene, Object params) {
    int preScene = currentSceneIndex;
    IScene prevScene = scenes.get(preScene);
    if (prevScene != null && scene != preScene) {
      if (preScene == SCENE_NEWS_DETAIL) {
        suppressBlankLoad = false;
      }

      prevScene.leave();
    }

    boolean ret;
    IScene nextScene = scenes.get(scene);
    if (nextScene != null) {
      nextScene.enter(params);
      currentSceneIndex = scene;
      // fromScene is -1 when no scene was active before.
      eventBus.post(new SceneChangeEvent(preScene, scene));
      ret = true;
    } else {
      currentSceneIndex = -1;
      ret = false;
    }

    return ret;
  }

  @UiThread
  private void requestScene(PendingScene event) {
    setPendingScene(event);
    if (isShowing()) {
      applyPendingScene();
    }
  }

  /**
   * Returns whether a scene was entered. From the vertical list the target is -1, so switchTo
   * returns false and the result is false even though the stage is hidden.
   */
  private boolean dispatchScene(Object arg) {
    boolean handled = false;
    switch (currentSceneIndex) {
      case -1:
        break;
      case SCENE_VERTICAL_NEWS:
        // No pending scene, leave scene, hide view.
        setPendingScene(new PendingScene(-1, null));
        handled = applyPendingScene();
        // Unlike hide(), this uses INVISIBLE rather than GONE and leaves the main content's
        // visibility unchanged.
        contentView.setVisibility(View.INVISIBLE);
        visible = false;
        break;
      case SCENE_NEWS_DETAIL:
        Object detailSnapshot = null;
        // Only an ONewsScenario argument produces a snapshot. Any other argument passes null
        // params to the vertical scene, or throws in a debug build.
        if (arg != null) {
          if (arg instanceof ONewsScenario) {
            detailSnapshot = new SceneSnapshot(SCENE_NEWS_DETAIL,
                new com.drarivik.pbnews.model.FeedScenario((ONewsScenario) arg));
          } else if (Logger.DEBUG) {
            throw new RuntimeException("Invalid leave snapshot");
          }
        }
        setPendingScene(new PendingScene(SCENE_VERTICAL_NEWS, detailSnapshot));
        handled = applyPendingScene();
        break;
      case SCENE_HORIZONTAL_NEWS:
        // Any argument, null included, is wrapped as the channel snapshot passed to the vertical
        // scene.
        SceneSnapshot horizontalReal =
            new SceneSnapshot(SCENE_HORIZONTAL_NEWS, arg);
        setPendingScene(new PendingScene(SCENE_VERTICAL_NEWS, horizontalReal));
        handled = applyPendingScene();
        break;
    }

    return handled;
  }

  @UiThread
  private boolean applyPendingScene() {
    boolean ret = false;
    if (pendingScene != null) {
      ret = switchTo(pendingScene.getScene(), pendingScene.getParams());
      pendingScene = null;
    }

    updateToolBar();
    return ret;
  }

  @UiThread
  private void updateToolBar() {
    if (isShowing() && currentSceneIndex != -1) {
      ToolBar toolBar = mainController.getToolBar();
      toolBar.setBackwardEnabled(false);
      toolBar.setForwardEnabled(false);
      toolBar.setHomeButtonEnable(true);
    } else {
      mainController.restoreToolBar();
    }
  }

  /**
   * A push-message JSON extra takes priority over a serialized ONews extra. A missing scenario
   * becomes a default ONewsScenario. Without a news extra, or on any failure, null is returned,
   * so no scene is requested.
   */
  private PendingScene sceneFromIntent() {
    Intent intent = mainController.getActivity().getIntent();
    if (intent != null) {
      if (intent.hasExtra("EXTRA_ONEWS_PUSH_MESSAGE_JSON_STRING")) {
        String jsonString = intent.getStringExtra("EXTRA_ONEWS_PUSH_MESSAGE_JSON_STRING");
        JSONObject json = null;
        try {
          // The ONews extra is checked only in the else branch, so a push JSON that fails here
          // yields null even when an ONews extra is also present.
          json = new JSONObject(jsonString);
        } catch (JSONException e) {
          if (Logger.DEBUG) {
            Logger.error(TAG, "Invalid json string", e);
          }
        }
        if (json != null) {
          NewsPushMessage message = new NewsPushMessage().parse(json);
          if (message != null) {
            ONews news = message.toNews();
            if (news != null) {
              ONewsScenario scenario = intent.getParcelableExtra("EXTRA_ONEWS_SCENARIO");
              if (scenario == null) {
                if (Logger.DEBUG) {
                  Logger.debug(TAG, "scenario is null");
                }
                scenario = new ONewsScenario();
              }

              NewsDetailScene.NewsDetailParams params =
                  new NewsDetailScene.NewsDetailParams(news, scenario);
              return new PendingScene(SCENE_NEWS_DETAIL, params);
            } else if (Logger.DEBUG) {
              Logger.debug(TAG, "Convert news push message to news fail");
            }
          }
        }
      } else if (intent.hasExtra("EXTRA_ONEWS_OBJECT")) {
        ONews news = (ONews) intent.getSerializableExtra("EXTRA_ONEWS_OBJECT");
        if (news != null) {
          ONewsScenario scenario = intent.getParcelableExtra("EXTRA_ONEWS_SCENARIO");
          if (scenario == null) {
            if (Logger.DEBUG) {
              Logger.debug(TAG, "scenario is null");
            }
            scenario = new ONewsScenario();
          }

          NewsDetailScene.NewsDetailParams params =
              new NewsDetailScene.NewsDetailParams(news, scenario);
          return new PendingScene(SCENE_NEWS_DETAIL, params);
        } else if (Logger.DEBUG) {
          Logger.debug(TAG, "Create ONews from json object fail");
        }
      }
    }

    return null;
  }

  @Override
  public MainController getMainController() {
    return mainController;
  }

  @Override
  public boolean handleScene(Object arg) {
    return dispatchScene(arg);
  }

  /**
   * A non-static inner class, so each event holds a reference to this controller.
   */
  public class SceneChangeEvent {

    private final int fromScene;
    private final int toScene;

    public SceneChangeEvent(@SceneType int from, @SceneType int to) {
      fromScene = from;
      toScene = to;
    }
  }

  public static class SceneResetEvent {

  }

  @UiThread
  public void show() {
    // Only reveals the view and sets the flag. Scene selection is left to the callers that apply
    // the pending request.
    if (!isShowing()) {
      contentView.setVisibility(View.VISIBLE);
      visible = true;
    }
  }

  @UiThread
  public void hide() {
    if (isShowing()) {
      contentView.setVisibility(View.GONE);
      // Pending is cleared before switching to -1 so that nothing is reapplied later. visible is
      // cleared before updateToolBar so the main toolbar gets restored.
      pendingScene = null;
      switchTo(-1, null);
      visible = false;
      updateToolBar();
      mainController.setContentVisible(true);
    }
  }

  @UiThread
  public boolean isShowing() {
    return visible;
  }

  /**
   * False when hidden or when no scene is active. Otherwise the active scene decides.
   */
  public boolean isBackHandled() {
    if (isShowing()) {
      IScene scene = scenes.get(currentSceneIndex);
      if (scene != null) {
        return scene.handleBack();
      }
    }
    return false;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface SceneType {

  }

  public void onEvent(NewsCard.OnDislikeNewsEvent event) {
    if (mainController != null) {
      com.drarivik.browser.pbnews.NewsDislikeManager.getInstance().onDislike(mainController, event.news,
          event.scenario);
    }
  }

  /**
   * Shows the stage when a blank page is loaded, unless a news detail scene suppresses it.
   */
  public void onEventMainThread(UrlLoadedEvent event) {
    // show() runs first so that applyPendingScene sees a visible stage. The scene is chosen in
    // this order: a home switch, an existing pending request, the launching intent. If the intent
    // yields null, only the toolbar is updated.
    if (!suppressBlankLoad && "about:blank".equals(event.getUrl())) {
      show();
      if (pendingHomeSwitch) {
        pendingHomeSwitch = false;
        setPendingScene(new PendingScene(SCENE_VERTICAL_NEWS, null));
      }
      if (pendingScene == null) {
        setPendingScene(sceneFromIntent());
      }
      applyPendingScene();
    }
  }

  public void onEventMainThread(HideStageEvent event) {
    hide();
  }

  public void onEventMainThread(NewsEvents.OpenNewsDetailEvent event) {
    ONews news = (ONews) event.getItem().data;
    if (news != null) {
      // Showing first lets requestScene apply the detail scene at once. setContentVisible(false)
      // then hides the main content behind it.
      show();
      NewsDetailScene.NewsDetailParams params;
      ONewsScenario scenario = event.getScenario();
      if (scenario == null) {
        scenario = new ONewsScenario();
        if (Logger.DEBUG) {
          Logger.debug(TAG, "Unknown scenario");
        }
      }

      if (event.shouldSuppressBlankLoad()) {
        suppressBlankLoad = true;
      }

      params = new NewsDetailScene.NewsDetailParams(news, scenario);
      mainController.setContentVisible(false);
      requestScene(new PendingScene(SCENE_NEWS_DETAIL, params));
    }

  }

  public void onEventMainThread(NewsEvents.ShowNewsEvent event) {
    show();
    // An existing pending request wins. It stays pending and is not applied by this event.
    if (pendingScene == null) {
      requestScene(new PendingScene(SCENE_VERTICAL_NEWS, event.getParams()));
    }
  }

  public void onEventMainThread(
      NewsSceneEvents.ShowChannelEvent event) {
    // show() is not called here, so the channel scene is entered only if the stage is already
    // visible.
    requestScene(new PendingScene(SCENE_HORIZONTAL_NEWS, null));
  }

  public void onEventMainThread(SceneResetEvent event) {
    // Acts like the vertical-list branch of dispatchScene, but from whichever scene is active.
    setPendingScene(new PendingScene(-1, null));
    applyPendingScene();
    contentView.setVisibility(View.INVISIBLE);
    visible = false;
  }
}
