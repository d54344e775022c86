/*
 * Shows a bar with a title, a message and two buttons, which can switch once to a replacement
 * layout with a single button. setContent fills the initial texts. setReplaceContent fills the
 * replacement texts and also enables the switch. setListener must be called before any click,
 * because onClick calls the listener without a null check. updateContent renders whichever state
 * is current. onClick moves from INIT to REPLACE when the secondary button is pressed and a
 * replacement exists; otherwise it dismisses the bar and forwards the click to the listener.
 */
package com.drarivik.browser.content.widget.infobar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.browser.report.DefaultBrowserReport;
import com.telbenex.cc.R;

public class BottomInfoBar extends InfoBar implements View.OnClickListener {
    public interface BottomInfoBarListener {
        void onCancel();

        void onButtonClick(View v);
    }

    /**
     * INIT shows the setContent texts with both buttons; REPLACE shows the setReplaceContent texts
     * with only the primary button.
     */
    protected static enum State {
        INIT,
        REPLACE
    }

    private BottomInfoBarListener listener;
    private Context context;
    private String title;
    private String message;
    private String primaryButtonText;
    private String secondaryButtonText;
    private String replaceTitle;
    private String replaceMessage;
    private String replaceHint;
    private String replaceButtonText;
    private LinearLayout container;
    /**
     * Set only by setReplaceContent; without it, the secondary button cancels instead of switching
     * state.
     */
    private boolean hasReplacement = false;
    protected State state = State.INIT;

    public BottomInfoBar(InfoBarDismissedListener listener, Context context, TipType type) {
        super(listener, type);
        this.context = context;
    }

    public void setListener(BottomInfoBarListener listener) {
        this.listener = listener;
    }

    public void setContent(String title, String message,
                           String secondaryButtonText, String primaryButtonText) {
        this.title = title;
        this.message = message;
        this.secondaryButtonText = secondaryButtonText;
        this.primaryButtonText = primaryButtonText;
    }

    public void setReplaceContent(String title, String message,
                                  String hint, String buttonText) {
        replaceTitle = title;
        replaceMessage = message;
        replaceHint = hint;
        replaceButtonText = buttonText;
        hasReplacement = true;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected boolean hasCloseButton() {
        return false;
    }

    @Override
    protected Level getLevel() {
        return Level.CUSTOM;
    }

    @Override
    protected int getCustomBackgroundRes() {
        return R.color.i4;
    }

    @Override
    protected View createContent(Context context) {
        // Inflates with the context given to the constructor, not the one passed in. It keeps the
        // root so that updateContent can run again against it after a state change.
        container = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.ga, null);
        updateContent();
        return container;
    }

    private void updateContent() {
        View content  = container.findViewById(R.id.jn);
        content.setVisibility(View.GONE);

        TextView titleView = (TextView)container.findViewById(R.id.zi);
        TextView messageView =  (TextView)container.findViewById(R.id.zg);
        TextView primaryButton = (TextView)container.findViewById(R.id.f0);
        TextView secondaryButton = (TextView)container.findViewById(R.id.ex);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        // When the current state's title is empty, the message moves into the title view and the
        // message view is hidden. For example, an empty title with the message "Set as default?"
        // shows a single line.
        if (state == State.REPLACE) {
            if (TextUtils.isEmpty(replaceTitle)) {
                titleView.setText(replaceMessage);
                messageView.setVisibility(View.GONE);
            }
            else {
                titleView.setText(replaceTitle);
                messageView.setText(replaceMessage);
                messageView.setVisibility(View.VISIBLE);
            }

            primaryButton.setText(replaceButtonText);
            secondaryButton.setVisibility(View.GONE);
            // Reports on every render of this state, including the render triggered by the state
            // switch.
            DefaultBrowserReport.reportDefaultBrowser(0, 5, 2);
        }
        else {
            if (TextUtils.isEmpty(title)) {
                titleView.setText(message);
                messageView.setVisibility(View.GONE);
            }
            else {
                titleView.setText(title);
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            }

            primaryButton.setText(primaryButtonText);
            secondaryButton.setText(secondaryButtonText);
            secondaryButton.setVisibility(View.VISIBLE);
            DefaultBrowserReport.reportDefaultBrowser(0, 4, 2);
        }

        ImageView icon = (ImageView)container.findViewById(R.id.xx);
        updateIcon(icon);
    }

    /**
     * Hook for subclasses; the default hides the icon. It runs at the end of every updateContent,
     * so it sees the state that was just rendered.
     */
    protected void updateIcon(ImageView icon) {
        icon.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dismisses on every click except one: the secondary button in INIT when a replacement
        // exists, which keeps the bar up. Trace: replacement set, state INIT, secondary pressed →
        // no dismiss, state becomes REPLACE, content renders again.
        if (!hasReplacement || state != State.INIT || v.getId() != R.id.ex) {
            dismiss();
        }

        switch (v.getId()) {
            case R.id.eq:
                listener.onCancel();
                break;
            case R.id.f0: {
                // In REPLACE the primary button only dismisses the bar; the listener hears about
                // primary clicks only in INIT.
                if (state == State.INIT) {
                    listener.onButtonClick(v);
                    DefaultBrowserReport.reportDefaultBrowser(0, 0, 1, 2);
                }
                break;
            }
            case R.id.ey:
                listener.onButtonClick(v);
                break;
            case R.id.ex: {
                if (state == State.INIT && hasReplacement) {
                    state = State.REPLACE;
                    updateContent();
                    DefaultBrowserReport.reportDefaultBrowser(0, 0, 2, 2);
                }
                else {
                    listener.onCancel();
                }
                break;
            }
            default:
                break;
        }
    }
}
