/*
 * Carries one In-App message's display instructions, including through a Parcel into fragment
 * arguments. writeToParcel and the Parcel constructor must keep the same order: event type, view
 * type name, content, then the URL as a Serializable. The view type travels as its enum name and
 * is restored with valueOf. A null view type is written as a null string and read back as null.
 */
package com.evdenor.manager.iam;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URL;

/**
 * What to display for an In-App message: its view type and either inline HTML content or a URL.
 * Parcelable so that it can travel in a fragment's arguments.
 */
public class EvdeNorMessageAction implements Parcelable {

    private String mEventType;
    private EvdeNorMessageViewType mViewType;
    private String mContent;
    private URL mUrl;

    public EvdeNorMessageAction() {
    }

    protected EvdeNorMessageAction(Parcel in) {
        mEventType = in.readString();
        String viewType = in.readString();
        // valueOf throws for any name that is not a constant, so both sides must share the same
        // EvdeNorMessageViewType.
        mViewType = viewType != null ? EvdeNorMessageViewType.valueOf(viewType) : null;
        mContent = in.readString();
        // URL is Serializable, so it is written whole rather than as a string, and a null URL
        // comes back as null.
        mUrl = (URL) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEventType);
        dest.writeString(mViewType != null ? mViewType.name() : null);
        dest.writeString(mContent);
        dest.writeSerializable(mUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<EvdeNorMessageAction> CREATOR = new Creator<EvdeNorMessageAction>() {
        @Override
        public EvdeNorMessageAction createFromParcel(Parcel in) {
            return new EvdeNorMessageAction(in);
        }

        @Override
        public EvdeNorMessageAction[] newArray(int size) {
            return new EvdeNorMessageAction[size];
        }
    };

    public String getEventType() {
        return mEventType;
    }

    public void setEventType(String eventType) {
        mEventType = eventType;
    }

    public EvdeNorMessageViewType getViewType() {
        return mViewType;
    }

    public void setViewType(EvdeNorMessageViewType viewType) {
        mViewType = viewType;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public URL getUrl() {
        return mUrl;
    }

    public void setUrl(URL url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        // The content is left out, so long HTML does not fill the log line.
        return "EvdeNorMessageAction{eventType=" + mEventType + ", viewType=" + mViewType + ", url=" + mUrl + "}";
    }
}
