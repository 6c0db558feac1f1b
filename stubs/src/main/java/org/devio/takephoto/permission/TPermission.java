// Stand-in for TakePhoto 4.x (org.devio.takephoto.permission.TPermission): marks a TakePhoto method with
// the permissions it needs.
package org.devio.takephoto.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TPermission {
    String[] value();
}
