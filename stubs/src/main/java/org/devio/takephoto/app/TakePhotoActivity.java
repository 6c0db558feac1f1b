// Stand-in for TakePhoto 4.x (org.devio.takephoto.app.TakePhotoActivity): the app names only the class
// (BasePhotoActivity's log tag); BasePhotoActivity itself is the base activity that drives TakePhoto.
package org.devio.takephoto.app;

import android.app.Activity;

public class TakePhotoActivity extends Activity {
}
