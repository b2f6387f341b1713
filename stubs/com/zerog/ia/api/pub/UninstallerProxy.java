// Stand-in for InstallAnywhere's API: the uninstaller's view of the same variables.
package com.zerog.ia.api.pub;

import java.util.Map;

public class UninstallerProxy extends InstallerProxy {

    public UninstallerProxy(Map<String, String> variables) {
        super(variables);
    }
}
