// Stand-in for the Umeng update SDK, which no package registry serves: an empty bean.
package com.umeng.update;

/**
 * Update details handed to UmengUpdateListener; carries nothing in this stand-in.
 */
public class UpdateResponse {
}
