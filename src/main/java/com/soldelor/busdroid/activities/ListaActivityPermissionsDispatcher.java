/*
 * Guards ListaActivity's backup restore and SD save behind the WRITE_EXTERNAL_STORAGE permission.
 * Each WithCheck method runs its action at once when the permission is held. Otherwise it either
 * hands the activity a PermissionRequest to show a rationale with, or requests the permission
 * directly. ListaActivity has to forward its permission results to onRequestPermissionsResult
 * here. The request code there picks which action to run on a grant, or which refusal message to
 * show. Both flows ask for the same permission, so only their request codes keep the results
 * apart.
 */
package com.soldelor.busdroid.activities;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Requests storage write access before saving or restoring a backup and sends the outcome to the
 * matching ListaActivity callbacks.
 */
final class ListaActivityPermissionsDispatcher {
  /**
   * Codes 0 and 1 are the only way onRequestPermissionsResult tells restore from save, so they
   * must stay distinct.
   */
  private static final int REQUEST_RESTAURABACKUP = 0;

  private static final String[] PERMISSION_RESTAURABACKUP = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};

  private static final int REQUEST_SALVARNOSD = 1;

  private static final String[] PERMISSION_SALVARNOSD = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};

  private ListaActivityPermissionsDispatcher() {
  }

  static void restauraBackupWithCheck(ListaActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_RESTAURABACKUP)) {
      target.restauraBackup();
    } else {
      // A rationale is shown only when the system says the user refused before without choosing
      // never ask again. The activity then calls proceed or cancel on the request object it
      // receives.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_RESTAURABACKUP)) {
        target.showRationaleForStorage(new RestauraBackupPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_RESTAURABACKUP, REQUEST_RESTAURABACKUP);
      }
    }
  }

  static void salvarNoSDWithCheck(ListaActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SALVARNOSD)) {
      target.salvarNoSD();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SALVARNOSD)) {
        target.showRationaleForStorage(new SalvarNoSDPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SALVARNOSD, REQUEST_SALVARNOSD);
      }
    }
  }

  static void onRequestPermissionsResult(ListaActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_RESTAURABACKUP:
      // When the app targets below Android M and the permission is still not held, denial is
      // reported at once and grantResults is not consulted.
      if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_RESTAURABACKUP)) {
        // Permission Denied
        target.showDeniedForStorage();
        return;
      }
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.restauraBackup();
      } else {
        // After a refusal, a false rationale flag is taken as never ask again, so the never-ask
        // message replaces the plain denied one.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_RESTAURABACKUP)) {
          target.showNeverAskForStorage();
        } else {
          // Permission Denied
          target.showDeniedForStorage();
        }
      }
      break;
      case REQUEST_SALVARNOSD:
      if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SALVARNOSD)) {
        // Permission Denied
        target.showDeniedForStorage();
        return;
      }
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.salvarNoSD();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SALVARNOSD)) {
          target.showNeverAskForStorage();
        } else {
          // Permission Denied
          target.showDeniedForStorage();
        }
      }
      break;
      default:
      // Request codes this class did not issue are ignored.
      break;
    }
  }

  private static final class RestauraBackupPermissionRequest implements PermissionRequest {
    /**
     * Kept as a weak reference so a pending rationale does not hold a destroyed activity. proceed
     * and cancel do nothing once the reference has been cleared.
     */
    private final WeakReference<ListaActivity> weakTarget;

    private RestauraBackupPermissionRequest(ListaActivity target) {
      this.weakTarget = new WeakReference<ListaActivity>(target);
    }

    @Override
    public void proceed() {
      ListaActivity target = weakTarget.get();
      if (target == null) return;
      // Reuses the restore code, so the result comes back through the restore case.
      ActivityCompat.requestPermissions(target, PERMISSION_RESTAURABACKUP, REQUEST_RESTAURABACKUP);
    }

    @Override
    public void cancel() {
      ListaActivity target = weakTarget.get();
      if (target == null) return;
      // Permission Denied
      target.showDeniedForStorage();
    }
  }

  private static final class SalvarNoSDPermissionRequest implements PermissionRequest {
    private final WeakReference<ListaActivity> weakTarget;

    private SalvarNoSDPermissionRequest(ListaActivity target) {
      this.weakTarget = new WeakReference<ListaActivity>(target);
    }

    @Override
    public void proceed() {
      ListaActivity target = weakTarget.get();
      if (target == null) return;
      // Reuses the save code, so the result comes back through the save case.
      ActivityCompat.requestPermissions(target, PERMISSION_SALVARNOSD, REQUEST_SALVARNOSD);
    }

    @Override
    public void cancel() {
      ListaActivity target = weakTarget.get();
      if (target == null) return;
      // Permission Denied
      target.showDeniedForStorage();
    }
  }
}
