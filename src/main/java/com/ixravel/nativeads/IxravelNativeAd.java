/*
 * Holds one ad parsed by the loader: display text, image URLs, a rating, a refresh rate and two
 * tracking URLs, and can be written to and rebuilt from a Parcel. The loader fills it through the
 * setters. After display, reportImpressionEvent and reportClickEvent each fire a background GET to
 * the matching stored tracking URL through WebUtils. The Parcel constructor and writeToParcel must
 * keep exactly the same field order.
 */
package com.ixravel.nativeads;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixravel.nativeads.util.WebUtils;

/**
 * Model representing a native ad from Ixravel
 */
public class IxravelNativeAd implements Parcelable {

  private static final String TAG = "IxravelNativeAd";

  private String type;

  private String title;

  private String name;

  private String text;

  private String callToAction;

  private String uri;

  private String images[];

  private String icon;

  private float stars;

  private String clickTracking;

  private String impressionTracking;

  /**
   * Stays -1 unless set, for example when the ad JSON has no refresh_rate key.
   */
  private int refreshRate = -1;

  public IxravelNativeAd() {
  }

  /**
   * Reads fields in the same order writeToParcel writes them, with name after impressionTracking
   * rather than in declaration order. Reordering either side alone would shift every later value
   * into the wrong field.
   */
  public IxravelNativeAd(Parcel in) {
    type = in.readString();
    title = in.readString();
    text = in.readString();
    callToAction = in.readString();
    uri = in.readString();
    icon = in.readString();
    images = in.createStringArray();
    stars = in.readFloat();
    clickTracking = in.readString();
    impressionTracking = in.readString();
    name = in.readString();
    refreshRate = in.readInt();
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getCallToAction() {
    return callToAction;
  }

  public void setCallToAction(String callToAction) {
    this.callToAction = callToAction;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String[] getImages() {
    return images;
  }

  /**
   * Splits a comma-separated string, so "a.png,b.png" gives two entries. String.split drops
   * trailing empty strings, so "a.png," gives one entry, and a null argument throws
   * NullPointerException.
   */
  public void setImages(String images) {
    this.images = images.split(",");
  }

  public void setImages(String[] images) {
    this.images = images;
  }

  public float getStars() {
    return stars;
  }

  public void setStars(float stars) {
    this.stars = stars;
  }

  public int getRefreshRate() {
    return refreshRate;
  }

  public void setRefreshRate(int refreshRate) {
    this.refreshRate = refreshRate;
  }

  public String getClickTracking() {
    return clickTracking;
  }

  public void setClickTracking(String clickTracking) {
    this.clickTracking = clickTracking;
  }

  public String getImpressionTracking() {
    return impressionTracking;
  }

  public void setImpressionTracking(String impressionTracking) {
    this.impressionTracking = impressionTracking;
  }



  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(type);
    parcel.writeString(title);
    parcel.writeString(text);
    parcel.writeString(callToAction);
    parcel.writeString(uri);
    parcel.writeString(icon);
    // A null array is recorded as such, so createStringArray reads it back as null.
    parcel.writeStringArray(images);
    parcel.writeFloat(stars);
    parcel.writeString(clickTracking);
    parcel.writeString(impressionTracking);
    parcel.writeString(name);
    parcel.writeInt(refreshRate);
  }

  /**
   * Parcel looks up this field by the name CREATOR to rebuild instances, and it delegates to the
   * Parcel constructor.
   */
  public static final Creator CREATOR
      = new Creator() {
    public IxravelNativeAd createFromParcel(Parcel in) {
      return new IxravelNativeAd(in);
    }

    public IxravelNativeAd[] newArray(int size) {
      return new IxravelNativeAd[size];
    }
  };

  /**
   * Hits the impression URL, which the loader takes from the src of the last img tag in the ad
   * response.
   */
  public void reportImpressionEvent() {
    sendEvent(impressionTracking);
  }

  private void sendEvent(String url) {
    // Each call starts a new AsyncTask so the blocking request runs off the main thread. The
    // result is discarded, and request failures are caught inside doGetRequest. AsyncTask.execute
    // must be called on the main thread, so both report methods are meant for that thread.
    new AsyncTask<String, Void, Void>() {
      @Override
      protected Void doInBackground(String... args) {
        WebUtils.doGetRequest(args[0]);
        return null;
      }
    }.execute(url);
  }

  /**
   * Hits the click URL, which the loader takes from the href of the element with id
   * click_tracking.
   */
  public void reportClickEvent() {
    sendEvent(clickTracking);
  }
}
