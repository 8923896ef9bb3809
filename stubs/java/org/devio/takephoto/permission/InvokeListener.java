// Stand-in for TakePhoto's InvokeListener: the activity decides whether a held-back TakePhoto call
// may run.
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

public interface InvokeListener {

    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
