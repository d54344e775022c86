/*
 * Shows an ad as a custom-level info bar whose content comes from an AdElement: an icon, a button,
 * and either a title with a star rating or the body text. Clicks on the icon, title, details area
 * and button go to the OnClickListener given at construction, and the bar then dismisses itself.
 * Content is built only when the element has an icon. Without one, createContent returns null.
 */
package com.drarivik.browser.ad_infobar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.browser.content.widget.infobar.InfoBar;
import com.drarivik.browser.view.StarProgressBar;
import com.telbenex.cc.R;

public class AdInfoBar
  extends InfoBar
  implements View.OnClickListener
{
  private Context context;
  private AdElement adElement;
  private OnClickListener listener;
  
  @Override
  protected InfoBar.Level getLevel()
  {
    return InfoBar.Level.CUSTOM;
  }
  
  @Override
  protected View createContent(Context context)
  {
    // Stays null when the element has no icon, so no layout is inflated and null is returned.
    ViewGroup group = null;
    if (this.adElement.getIcon() != null)
    {
      // Inflates with the context stored at construction, not the context passed to this method.
      group = (ViewGroup)LayoutInflater.from(this.context).inflate(R.layout.ad_info_bar, null);
      ((ImageView)group.findViewById(R.id.ad_icon)).setImageBitmap(this.adElement.getIcon());
      TextView titleView = (TextView)group.findViewById(R.id.ad_title);
      StarProgressBar ratingBar = (StarProgressBar)group.findViewById(R.id.ad_rating);
      AdElement.Rating rating = this.adElement.getRating();
      // A rating switches to a one-line title above visible stars. Without one, the body text gets
      // two lines and the stars are removed from layout with GONE.
      if (rating != null)
      {
        titleView.setMaxLines(1);
        titleView.setText(this.adElement.getTitle());
        ratingBar.setVisibility(View.VISIBLE);
        // The star count is the rating scale cut to an int, and the progress is the ratio of value
        // to scale.
        ratingBar.setNumStars((int)rating.getScale());
        ratingBar.setProgress(rating.getValue() / rating.getScale());
      }
      else
      {
        titleView.setMaxLines(2);
        titleView.setText(this.adElement.getBody());
        ratingBar.setVisibility(View.GONE);
      }
      ((TextView)group.findViewById(R.id.ad_button)).setText(this.adElement.getButtonText());
      group.findViewById(R.id.ad_details).setOnClickListener(this);
      group.findViewById(R.id.ad_icon).setOnClickListener(this);
      group.findViewById(R.id.ad_title).setOnClickListener(this);
      group.findViewById(R.id.ad_button).setOnClickListener(this);
    }
    return group;
  }
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    // Icon and title share one action, so both report onContentClick.
    case R.id.ad_icon: 
    case R.id.ad_title: 
      this.listener.onContentClick();
      break;
    case R.id.ad_details: 
      this.listener.onDetailsClick();
      break;
    // The button reports onCloseClick rather than a separate button action.
    case R.id.ad_button: 
      this.listener.onCloseClick();
      break;
    default: 
      break;
    }
    // Runs after every click, including ids not matched above, so any click closes the bar.
    dismiss();
  }
  
  @Override
  protected boolean hasCloseButton()
  {
    // No close button is shown, so the bar's own views are the only way to dismiss it.
    return false;
  }
  
  /**
   * Protected, so instances come from this package or subclasses. The listener must be non-null
   * because onClick calls it without a check.
   */
  protected AdInfoBar(Context context, AdElement adElement, OnClickListener listener)
  {
    super(null, null);
    this.context = context;
    this.adElement = adElement;
    this.listener = listener;
  }
  
  public static abstract interface OnClickListener
  {
    public abstract void onCloseClick();
    
    public abstract void onDetailsClick();
    
    public abstract void onContentClick();
  }
}
