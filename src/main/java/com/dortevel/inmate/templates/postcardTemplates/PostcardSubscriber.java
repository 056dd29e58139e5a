/*
 * Declares a single callback through which an image URL string is delivered.
 */
package com.dortevel.inmate.templates.postcardTemplates;

public interface PostcardSubscriber {
    void onImageUrlReceived(String imAgeUrl);
}
