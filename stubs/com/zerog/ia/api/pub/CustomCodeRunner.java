// Stand-in for the InstallAnywhere installer: only the part that runs a custom code action.
// java -cp target/classes com.zerog.ia.api.pub.CustomCodeRunner install|uninstall <variables.properties> <action class>
package com.zerog.ia.api.pub;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CustomCodeRunner {

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: CustomCodeRunner install|uninstall <variables.properties> <action class>");
            System.exit(2);
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(args[1])) {
            properties.load(in);
        }
        Map<String, String> variables = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            variables.put(name, properties.getProperty(name));
        }
        try {
            run(args[0], variables, args[2]);
        } catch (InstallException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    public static void run(String job, Map<String, String> variables, String actionClass)
            throws InstallException, ReflectiveOperationException {
        UninstallerProxy proxy = new UninstallerProxy(variables);
        CustomCodeAction.installerProxy = proxy;
        CustomCodeAction.uninstallerProxy = proxy;
        CustomCodeAction action = (CustomCodeAction) Class.forName(actionClass).getDeclaredConstructor().newInstance();
        if ("install".equals(job)) {
            action.install(proxy);
        } else if ("uninstall".equals(job)) {
            action.uninstall(proxy);
        } else {
            throw new IllegalArgumentException("job must be install or uninstall: " + job);
        }
    }
}
