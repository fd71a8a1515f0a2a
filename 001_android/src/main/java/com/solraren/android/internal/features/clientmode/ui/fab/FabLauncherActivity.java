/*
 * Starts the floating button service from a window that takes neither focus nor touches, after
 * making sure the draw-over-other-apps permission is granted. onCreate fetches the session's
 * FabController, injects this activity and calls startFabService. If the permission is missing,
 * the system overlay settings screen opens, and onActivityResult checks again when the user
 * returns. Success starts FabService and finishes; denial shows a toast, and exit reports the
 * cancellation.
 */
package com.solraren.android.internal.features.clientmode.ui.fab;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.solraren.android.R;
import com.solraren.android.sdk.AppComponent;
import com.solraren.android.sdk.FabController;
import com.solraren.android.sdk.OverlayPermissionChecker;
import com.solraren.android.sdk.SessionManager;
import com.solraren.android.sdk.ToastUtils;

import javax.inject.Inject;

public class FabLauncherActivity extends AppCompatActivity {
  /**
   * Request code that ties the settings screen result back to onActivityResult.
   */
  private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2084;
  /**
   * Set by fabController.inject in onCreate. The local variable with the same name in onCreate is
   * a different object.
   */
  @Inject public AppComponent fabController;

  public static void launch(Context context) {
    Intent intent = new Intent(context, FabLauncherActivity.class);
    // NEW_TASK allows callers to start this activity from a non-activity context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FabController fabController = SessionManager.getFabController();
    // With no active controller there is nothing to inject or launch, so the activity closes at
    // once.
    if (fabController == null) {
      finish();
      return;
    }

    fabController.inject(this);

    Window window = getWindow();
    // These flags keep the window from taking focus or touches, so input goes to whatever lies
    // beneath while the permission flow runs.
    window.addFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

    startFabService();
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other request code is passed to the superclass and still ends the launch as cancelled.
    if (requestCode != ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
      super.onActivityResult(requestCode, resultCode, data);
      exit();
      return;
    }

    if (!new OverlayPermissionChecker().hasPermission(getApplicationContext())) {
      ToastUtils.show(
          this, com.solraren.android.R.string.solraren_draw_over_app_permission_msg);
      exit();
      return;
    }

    startFabService();
  }

  public final void startFabService() {
    // When this is false, hasOverlayPermission has already opened the settings screen, and the
    // flow resumes in onActivityResult.
    if (!hasOverlayPermission()) {
      return;
    }

    startService(new Intent(this, FabService.class));
    finish();
  }

  public final boolean hasOverlayPermission() {
    // SYSTEM_ALERT_WINDOW is a special permission that requires user approval before use. This
    // permission
    // is only available on API 23 and above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      OverlayPermissionChecker permissionChecker = new OverlayPermissionChecker();

      if (!permissionChecker.hasPermission(getApplicationContext())) {
        startActivityForResult(
            new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())),
            ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);

        return false;
      }
    }

    return true;
  }

  public final void exit() {
    // Notifies the injected component that the launch was cancelled before the activity closes.
    fabController.onLaunchCancelled();
    finish();
  }
}
