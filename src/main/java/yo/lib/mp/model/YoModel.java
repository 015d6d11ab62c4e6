/*
 * Holds the model's parts as static fields created when the class first loads, so every YoModel
 * instance shares the same parts. getLocationManager reaches the shared location manager through
 * an instance.
 */
package yo.lib.mp.model;

import location.LocationManager;
import yo.lib.mp.model.ad.AdModel;
import yo.lib.mp.model.license.LicenseManager;
import yo.lib.mp.model.remote.RemoteConfig;

/** The app's model: its parts are read as YoModel.x or through AppRuntime.getModel().getX(). */
public class YoModel {
    public static final LocationManager locationManager = new LocationManager();
    public static final AdModel ad = new AdModel();
    public static final LicenseManager licenseManager = new LicenseManager();
    public static final RemoteConfig remoteConfig = new RemoteConfig();

    public LocationManager getLocationManager() {
        return locationManager;
    }
}
