// A plain stand-in for the unserved DeployGate SDK (an app distribution service): does nothing.
package com.deploygate.sdk;

import android.app.Application;

public class DeployGate
{
    /**
     * Does nothing here, whereas the library's install initialises its SDK.
     */
    public static void install(Application app)
    {
    }
}
