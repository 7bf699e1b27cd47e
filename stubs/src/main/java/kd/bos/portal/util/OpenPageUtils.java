// Stand-in for the host: opens a menu's page in the portal; the stand-in shows which menu of which app opens.
package kd.bos.portal.util;

import kd.bos.form.IFormView;
import standin.Host;

public class OpenPageUtils {

    public static void openMenu(IFormView view, String menuId, String appId) {
        Host.log("open menu " + menuId + " of app " + appId + " from " + view.getPageId());
    }
}
