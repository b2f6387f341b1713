// Stand-in for InstallAnywhere's API: the base of an "Execute Custom Code" action.
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {

    // set by the installer before it creates the action
    protected static InstallerProxy installerProxy;
    protected static UninstallerProxy uninstallerProxy;

    public abstract void install(InstallerProxy ip) throws InstallException;

    public abstract void uninstall(UninstallerProxy up) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();
}
