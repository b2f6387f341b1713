// Stand-in for InstallAnywhere's API: the error a custom code action reports to the installer.
package com.zerog.ia.api.pub;

public class InstallException extends Exception {

    public InstallException(String message, Throwable cause) {
        super(message, cause);
    }
}
