/*
 * Package-private enum of four constants, visible only inside this scan package.
 */
package com.evvirio.bpm.scan;

enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE
}
