// Stand-in for Glide's RequestManager: starts a request for a uri or a file path.
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {
    final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** Loads a uri or a file path. */
    public RequestBuilder load(String source) {
        // Only a string source is accepted here; Glide's load also takes a Uri, a File or a
        // resource id.
        return new RequestBuilder(context, source);
    }
}
