/*
 * JUnit tests that run InstallData through the stub CustomCodeRunner against a fake ColdFusion
 * layout in a temp folder, then check the files on disk. Setup builds two instances, an
 * instances.xml that names them, a hotfix payload and the installer variables. Many variables are
 * $NAME$ references that the proxy resolves recursively. Each test adjusts vars before its run and
 * asserts which files were added, removed, backed up or restored.
 */
package com.adobe.ia.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zerog.ia.api.pub.CustomCodeRunner;
import com.zerog.ia.api.pub.InstallException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallDataTest {

    /**
     * The runner loads this class by name through reflection, so InstallData needs a no-argument
     * constructor.
     */
    private static final String ACTION = InstallData.class.getName();

    /**
     * JUnit supplies a new folder for each test, so files from one test never reach another.
     */
    @TempDir
    Path tmp;

    private final Map<String, String> vars = new HashMap<>();
    private Path cfusion;
    private Path instance2;
    private Path backup;

    @BeforeEach
    void coldFusionAndHotfix() throws IOException {
        cfusion = tmp.resolve("cf/cfusion");
        instance2 = tmp.resolve("cf/instance2");
        // This is the backup folder the variables resolve to for cfusion. USER_MAGIC_FOLDER_5
        // becomes the cfusion root plus "/hf-updates/hf1/backup" once HOTFIX_NAME is resolved.
        backup = cfusion.resolve("hf-updates/hf1/backup");
        Path data = tmp.resolve("hf");
        // The directory values are absolute paths. The file sits in cf/config, which
        // SERVER_INST_XML reaches as cfusion/../config.
        write(tmp.resolve("cf/config/instances.xml"), "<servers><server><name>cfusion</name><directory>" + cfusion
                + "</directory></server><server><name>instance2</name><directory>" + instance2
                + "</directory></server></servers>");
        Files.createDirectories(cfusion);
        Files.createDirectories(instance2);
        vars.put("CF_INSTANCE_ROOT", cfusion.toString());
        vars.put("CF_DEF_INST_NAME", "cfusion");
        vars.put("INSTANCE_LIST", "cfusion,instance2");
        vars.put("SERVER_INST_XML", "$CF_INSTANCE_ROOT$/../config/instances.xml");
        vars.put("INSTALLER_TYPE_1", "STANDALONE");
        vars.put("J2EE_CONST", "J2EE");
        vars.put("INSTALLED_UPDATE_LEVEL", "2");
        vars.put("HOTFIX_NAME", "hf1");
        vars.put("UPDATES_DATA_DIR", data + "/updates");
        vars.put("DOC_DATA_DIR", data + "/doc");
        vars.put("CFUSION_DATA_DIR", data + "/cfusion");
        vars.put("SRC_UPDATES_FILE", data + "/updates.xml");
        vars.put("LIB_HOTFIX", "$CF_INSTANCE_ROOT$");
        vars.put("DOC_ROOT", "$CF_INSTANCE_ROOT$/wwwroot");
        vars.put("UPDATES_DIR_NAME", "lib/updates");
        // The references nest: DEST_UPDATES_FILE resolves to INSTALL_UPDATES_DIR and then to
        // cfusion/lib/updates/updates.xml.
        vars.put("INSTALL_UPDATES_DIR", "$CF_INSTANCE_ROOT$/$UPDATES_DIR_NAME$");
        vars.put("UPDATES_HOTFIX", "$INSTALL_UPDATES_DIR$");
        vars.put("DEST_UPDATES_FILE", "$INSTALL_UPDATES_DIR$/updates.xml");
        vars.put("BACKUP_REL_PATH", "/hf-updates/$HOTFIX_NAME$/backup");
        vars.put("USER_MAGIC_FOLDER_5", "$CF_INSTANCE_ROOT$$BACKUP_REL_PATH$");
        vars.put("WEBROOT_BACKUP_DIR", "$USER_MAGIC_FOLDER_5$/wwwroot");
        // Leading-slash paths are relative to the instance root or to its wwwroot, going by where
        // the tests check for these files.
        vars.put("DELETE_DIRS_WROOT", "/CFIDE/old");
        vars.put("UNINSTALL_ADDED_FILES_LIB", "/lib/new.jar,/jetty/lib/solr.jar");
        vars.put("UNINSTALL_ADDED_DIRS_WROOT", "/CFIDE/hotfix");
        // The uninstall test expects this file to keep its current content instead of being
        // restored from the backup.
        vars.put("DO_NOT_UNINSTALL_FILES", "/lib/keep.xml");
        vars.put("APIMANAGER_PATH", tmp + "/api");
        vars.put("APIMANAGER_DATA_DIR", data + "/api");
        vars.put("APIMANAGER_BACKUP_PATH", tmp + "/api-backup");
        vars.put("UNINSTALL_ADDED_FILES_LIB_APIM", "/lib/new-apim.jar");
        write(data.resolve("updates/hf1.jar"), "hf");
        write(data.resolve("doc/CFIDE/hotfix/a.cfm"), "a");
        write(data.resolve("cfusion/lib/new.jar"), "new");
        write(data.resolve("cfusion/jetty/lib/solr.jar"), "solr");
        // The execute bit is set so the jetty test can check that it survives the copy.
        write(data.resolve("cfusion/jetty/bin/start.sh"), "#!/bin/sh").toFile().setExecutable(true, false);
        write(data.resolve("bundles/b.jar"), "b");
        write(data.resolve("config/cfsetup/svrroot.properties"), "setup");
        write(data.resolve("updates.xml"), "<updates/>");
        write(data.resolve("api/lib/new-apim.jar"), "apim");
    }

    @Test
    void installPutsTheHotfixIntoEachInstance() throws Exception {
        // These files are seeded so the test can check that compiled classes are cleared,
        // CFIDE/old is removed and the existing updates.xml is backed up.
        write(cfusion.resolve("wwwroot/WEB-INF/cfclasses/x.class"), "x");
        write(cfusion.resolve("wwwroot/CFIDE/old/y.js"), "y");
        write(cfusion.resolve("lib/updates/updates.xml"), "<mine/>");
        write(instance2.resolve("lib/obsolete.jar"), "old");
        vars.put("DELETE_FILES_LIB", "/lib/obsolete.jar");

        CustomCodeRunner.run("install", vars, ACTION);

        for (Path inst : Arrays.asList(cfusion, instance2)) {
            assertTrue(Files.exists(inst.resolve("lib/updates/hf1.jar")));
            assertTrue(Files.exists(inst.resolve("wwwroot/CFIDE/hotfix/a.cfm")));
            assertTrue(Files.exists(inst.resolve("lib/new.jar")));
        }
        assertFalse(Files.exists(instance2.resolve("lib/obsolete.jar")));
        // Reads POSIX permissions, so this test needs a POSIX file system.
        assertTrue(Files.getPosixFilePermissions(instance2.resolve("lib/updates/hf1.jar"))
                .contains(PosixFilePermission.OTHERS_WRITE));
        assertEquals("<mine/>", Files.readAllLines(backup.resolve("lib/updates/updates.xml")).get(0));
        // instance2 had no updates.xml of its own, yet a backup copy is expected, holding the
        // payload's content.
        assertEquals("<updates/>", Files.readAllLines(instance2.resolve("hf-updates/hf1/backup/lib/updates/updates.xml")).get(0));
        assertFalse(Files.exists(cfusion.resolve("wwwroot/WEB-INF/cfclasses")));
        assertFalse(Files.exists(cfusion.resolve("wwwroot/CFIDE/old")));
        // With JETTY_PATH unset, the jetty payload is expected only in cfusion, the default
        // instance, plus a jetty-hotfix copy under hf-updates.
        assertTrue(Files.exists(cfusion.resolve("jetty/lib/solr.jar")));
        assertFalse(Files.exists(instance2.resolve("jetty")));
        assertTrue(Files.exists(cfusion.resolve("hf-updates/hf1/jetty-hotfix/lib/solr.jar")));
        // Config and bundles are expected one level above the instance root.
        assertTrue(Files.exists(tmp.resolve("cf/config/cfsetup/svrroot.properties")));
        assertTrue(Files.exists(tmp.resolve("cf/bundles/b.jar")));
    }

    @Test
    void uninstallTakesTheHotfixOutAndRestoresTheBackup() throws Exception {
        write(cfusion.resolve("lib/new.jar"), "new");
        write(cfusion.resolve("lib/updates/hotfix/hf1.jar"), "hf");
        write(cfusion.resolve("wwwroot/CFIDE/hotfix/a.cfm"), "a");
        write(cfusion.resolve("lib/keep.xml"), "mine");
        write(backup.resolve("lib/keep.xml"), "old");
        write(backup.resolve("lib/neo-security.xml"), "old");
        write(backup.resolve("config/cfsetup/svrroot.properties"), "old setup");
        write(backup.resolve("wwwroot/CFIDE/admin.cfm"), "old admin");
        write(backup.resolve("jetty/multicore/solr.xml"), "old solr");
        // The install test covers both instances; uninstall here touches only cfusion.
        vars.put("INSTANCE_LIST", "cfusion");

        CustomCodeRunner.run("uninstall", vars, ACTION);

        assertFalse(Files.exists(cfusion.resolve("lib/new.jar")));
        assertFalse(Files.exists(cfusion.resolve("wwwroot/CFIDE/hotfix")));
        // Checks that lib/updates still exists but is empty; list() gives null for a missing
        // folder, so this line would throw instead.
        assertEquals(0, cfusion.resolve("lib/updates").toFile().list().length);
        assertEquals("mine", Files.readAllLines(cfusion.resolve("lib/keep.xml")).get(0));
        assertEquals("old", Files.readAllLines(cfusion.resolve("lib/neo-security.xml")).get(0));
        // The cfsetup backup is expected one level above the instance root, in cf/config, and the
        // wwwroot backup is expected back in the webroot.
        assertEquals("old setup", Files.readAllLines(tmp.resolve("cf/config/cfsetup/svrroot.properties")).get(0));
        assertEquals("old admin", Files.readAllLines(cfusion.resolve("wwwroot/CFIDE/admin.cfm")).get(0));
        assertEquals("old solr", Files.readAllLines(cfusion.resolve("jetty/multicore/solr.xml")).get(0));
        assertFalse(Files.exists(backup));
    }

    @Test
    void j2eeInstallNeedsNoInstancesFile() throws Exception {
        // This is the same deletion that makes the STANDALONE run fail in the test further down;
        // here INSTALLER_TYPE_1 equals J2EE_CONST.
        Files.delete(tmp.resolve("cf/config/instances.xml"));
        vars.put("INSTALLER_TYPE_1", "J2EE");
        vars.put("INSTANCE_LIST", "cfusion");

        CustomCodeRunner.run("install", vars, ACTION);

        assertTrue(Files.exists(cfusion.resolve("lib/updates/hf1.jar")));
        assertTrue(Files.exists(cfusion.resolve("lib/new.jar")));
    }

    @Test
    void jettyGoesToTheAddOnServicesAndComesOutOfTheNeoSolrPath() throws Exception {
        Path addOn = tmp.resolve("addonservices");
        Files.createDirectories(addOn.resolve("webapps"));
        vars.put("JETTY_PATH", addOn.toString());
        vars.put("INSTANCE_LIST", "cfusion");

        CustomCodeRunner.run("install", vars, ACTION);

        assertTrue(Files.exists(addOn.resolve("lib/solr.jar")));
        assertTrue(Files.isExecutable(addOn.resolve("bin/start.sh")));
        assertFalse(Files.exists(cfusion.resolve("hf-updates/hf1/jetty-hotfix")));

        // Before uninstall, neo-solr.xml is given the add-on's multicore path in a WDDX string.
        write(cfusion.resolve("lib/neo-solr.xml"), "<wddxPacket><string>" + addOn + "/multicore</string></wddxPacket>");
        write(backup.resolve("jetty/etc/jetty.xml"), "old");

        CustomCodeRunner.run("uninstall", vars, ACTION);

        assertFalse(Files.exists(addOn.resolve("lib/solr.jar")));
        // The backed-up jetty/etc content is expected back under the add-on folder, not the
        // instance.
        assertEquals("old", Files.readAllLines(addOn.resolve("etc/jetty.xml")).get(0));
    }

    @Test
    void apiManagerIsInstalledAndUninstalled() throws Exception {
        Path apiManager = tmp.resolve("api");
        vars.put("HOTFIX_APIMANAGER", "true");
        vars.put("APIMANAGER_EXISTS", "true");
        // The empty list leaves no instance names, so the assertions cover only the API manager
        // paths.
        vars.put("INSTANCE_LIST", "");

        CustomCodeRunner.run("install", vars, ACTION);

        assertTrue(Files.exists(apiManager.resolve("lib/new-apim.jar")));

        write(apiManager.resolve("lib/updates/hotfix/hf.jar"), "hf");
        write(apiManager.resolve("lib/updates/hotfix/docs/readme.txt"), "kept");
        write(tmp.resolve("api-backup/lib/apim.jar"), "old");

        CustomCodeRunner.run("uninstall", vars, ACTION);

        assertFalse(Files.exists(apiManager.resolve("lib/new-apim.jar")));
        // The top-level jar in hotfix is expected to be deleted while the docs sub-folder
        // survives, so only files directly in that folder are removed.
        assertFalse(Files.exists(apiManager.resolve("lib/updates/hotfix/hf.jar")));
        assertTrue(Files.exists(apiManager.resolve("lib/updates/hotfix/docs/readme.txt")));
        assertEquals("old", Files.readAllLines(apiManager.resolve("lib/apim.jar")).get(0));
    }

    @Test
    void aMissingInstancesFileFailsTheInstall() throws Exception {
        Files.delete(tmp.resolve("cf/config/instances.xml"));

        assertThrows(InstallException.class, () -> CustomCodeRunner.run("install", vars, ACTION));
    }

    @Test
    void aFailedCopyToTheLibFailsTheInstall() throws Exception {
        // A non-empty folder where lib/new.jar should go makes the copy fail, and the failure must
        // surface as InstallException.
        write(instance2.resolve("lib/new.jar/in-the-way"), "x");

        assertThrows(InstallException.class, () -> CustomCodeRunner.run("install", vars, ACTION));
    }

    private static Path write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        // Overwrites any existing file and returns the path, so callers can chain calls such as
        // setExecutable.
        return Files.write(file, text.getBytes("UTF-8"));
    }
}
