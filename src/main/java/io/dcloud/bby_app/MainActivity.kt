/*
 * Plain Flutter host activity that adds nothing to FlutterActivity.
 */
package io.dcloud.bby_app

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {

}
