/*
 * Base activity that connects the TakePhoto library to the activity lifecycle. It lazily creates a
 * TakePhoto instance wrapped by TakePhotoInvocationHandler, forwards create, save-state and
 * activity-result callbacks to it, and acts as its result and permission listener. When invoke
 * finds a permission check returning WAIT, the pending InvokeParam is kept so
 * onRequestPermissionsResult can hand it back to the library. The three take callbacks do nothing
 * here.
 */
package com.ixvoro.fstorenew.takePhoto;

import android.content.Intent;
import android.os.Bundle;

import com.ixvoro.fstorenew.view.manager.BaseActivity;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoActivity;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

public class BasePhotoActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {
  private static final String TAG = TakePhotoActivity.class.getName();
  private TakePhoto takePhoto;
  private InvokeParam invokeParam;
  /**
   * Created on first use and cached. The TakePhotoImpl gets this activity as both context and
   * result listener, and the invocation handler is bound to this activity as its InvokeListener.
   */
  public TakePhoto getTakePhoto(){
    if (takePhoto == null) {
      takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this)
          .bind(new TakePhotoImpl(this, this));
    }
    return takePhoto;
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // TakePhoto restores its saved state here, before the base class onCreate runs.
    getTakePhoto().onCreate(savedInstanceState);
    super.onCreate(savedInstanceState);

  }

  /**
   * 可以使用下面的方法存储 TakePhoto 再通过{@link TakePhoto#onCreate(Bundle)}来恢复
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    getTakePhoto().onSaveInstanceState(outState);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    getTakePhoto().onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void takeSuccess(TResult result) {
  }

  @Override
  public void takeFail(TResult result, String msg) {
  }

  @Override
  public void takeCancel() {
  }

  @Override
  public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
    PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
    if (PermissionManager.TPermissionType.WAIT.equals(type)) {
      // Only a WAIT result is stored, so the call can be resumed once the user answers the
      // permission request; other results are returned straight away.
      this.invokeParam = invokeParam;
    }
    return type;

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Passes the stored invokeParam to the library with the mapped permission result; it is null
    // if no WAIT was ever recorded.
    PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this);
  }
}
