// Stand-in for pub.devrel:easypermissions (served only as an AAR that this build cannot use):
// marks the method EasyPermissions.onRequestPermissionsResult runs once every permission asked
// under the given request code is granted.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
