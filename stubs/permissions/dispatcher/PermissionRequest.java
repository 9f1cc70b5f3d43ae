/*
 * Stand-in for the PermissionsDispatcher 2 runtime (the served 4.x needs AndroidX): the request
 * that a rationale dialog goes on with or drops.
 */
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
