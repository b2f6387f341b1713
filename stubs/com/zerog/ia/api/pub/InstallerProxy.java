// Stand-in for InstallAnywhere's API: the installer's variables, as a custom code action sees them.
package com.zerog.ia.api.pub;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstallerProxy {

    private static final Pattern VARIABLE = Pattern.compile("\\$([A-Za-z0-9_]+)\\$");

    private final Map<String, String> variables;

    public InstallerProxy(Map<String, String> variables) {
        this.variables = new HashMap<>(variables);
    }

    // replaces every $NAME$ by that variable's value, itself substituted; an unknown name by ""
    public String substitute(String text) {
        Matcher matcher = VARIABLE.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = variables.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : substitute(value)));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
