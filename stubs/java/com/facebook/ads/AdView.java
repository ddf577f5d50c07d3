// Stand-in for Audience Network's AdView.
package com.facebook.ads;

public class AdView implements Ad {
    @Override
    public void destroy() {
    }
}
