// Stand-in for the Facebook SDK's ShareContent.
package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's ShareContent (not served here): what a ShareDialog shares.
 */
public abstract class ShareContent {
}
