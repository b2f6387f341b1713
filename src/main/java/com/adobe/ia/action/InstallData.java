/*
 * Applies a hotfix to each listed server instance on install and reverses it on uninstall, using
 * paths that the installer API resolves from its variables. Each variable path is written for the
 * default instance root, so both methods swap that root prefix for the current instance's root
 * before every file operation. The install pass deletes the listed stale files and folders, copies
 * the hotfix data into the updates, docroot and lib folders, and keeps a copy of the updates file
 * in the backup folder. The uninstall pass deletes what the hotfix added, copies the backed-up
 * files back to their original places, and then removes the backup folder.
 */
package com.adobe.ia.action;

import com.adobe.utils.CopyUtils;
import com.adobe.utils.InstanceList;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InstallData extends CustomCodeAction {

    /**
     * Resolved when the object is built, through the inherited proxy rather than the proxy passed
     * to a method; both methods read it to build the map from instance name to instance root.
     */
    String servInstXML = installerProxy.substitute("$SERVER_INST_XML$");

    public String getInstallStatusMessage() {
        return null;
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    /**
     * Runs once, but does the instance-specific work inside a loop over the comma-separated
     * instance list, in which every destination path is rebuilt for that instance. A copy failure
     * in the lib step is wrapped in an InstallException, which stops the loop, so instances later
     * in the list are left unpatched.
     */
    public void install(final InstallerProxy ip)
            throws InstallException {

        Map<String, String> instMap = null;

        String installerType = ip.substitute("$INSTALLER_TYPE_1$");
        String J2EE_CONST = ip.substitute("$J2EE_CONST$");
        String defaultInstName = ip.substitute("$CF_DEF_INST_NAME$");
        String cfInstRoot = ip.substitute("$CF_INSTANCE_ROOT$");
        String UPDATES_DIR_NAME = ip.substitute("$UPDATES_DIR_NAME$");
        String apimanagerPathsrcTmp = ip.substitute("$APIMANAGER_DATA_DIR$");
        String apimanagerPathDest = ip.substitute("$APIMANAGER_PATH$");

        // A J2EE install has a single instance, the default name mapped to the default root; other
        // installs read every instance from the server instance XML.
        if (J2EE_CONST.equals(installerType)) {
            instMap = new HashMap<>();
            instMap.put(defaultInstName, cfInstRoot);
        } else {
            instMap = InstanceList.getInst(servInstXML);
        }

        String srcUpdatesDataDir = ip.substitute("$UPDATES_DATA_DIR$");
        String srcDocDataDir = ip.substitute("$DOC_DATA_DIR$");
        String srcCfusionDataDir = ip.substitute("$CFUSION_DATA_DIR$");
        String srcUpdatesFile = ip.substitute("$SRC_UPDATES_FILE$");
        // The bundles source sits beside the cfusion data folder, one level up, rather than inside
        // it.
        String srcBundlesDataDir = srcCfusionDataDir + "/../bundles/";

        // for mac platform I am looking at java.home and do the path manipulation..
        String toolsJarPath = System.getProperty("java.home") + "/../lib/tools.jar";

        String instList = ip.substitute("$INSTANCE_LIST$");

        // StringTokenizer skips empty tokens and does not trim them, so a name with surrounding
        // spaces will not match a key in instMap.
        StringTokenizer instTokens = new StringTokenizer(instList, ",");
        // copy ApiManager hotfix files

        if (ip.substitute("$HOTFIX_APIMANAGER$").equals("true") && ip.substitute("$APIMANAGER_EXISTS$").equals("true")) {
            // The API manager copy runs once before the instance loop, and only when both flags
            // are exactly the lowercase string "true".
            CopyUtils.copyFolder(apimanagerPathsrcTmp, apimanagerPathDest, ip);
        }

        if (new File(srcBundlesDataDir).exists()) {

            CopyUtils copyBundles = new CopyUtils();
            // Bundles go to a folder beside the default instance root, so they are copied once and
            // shared by all instances instead of being copied per instance.
            copyBundles.copyDirectory(new File(srcBundlesDataDir), new File(cfInstRoot + "/../bundles"), ip);
            copyBundles.setFilePerm(ip);
        }

        while (instTokens.hasMoreTokens()) {

            String instanceName = instTokens.nextToken();
            String currentInstRoot = instMap.get(instanceName);
            String destUpdatesHotFix = ip.substitute("$UPDATES_HOTFIX$");
            // String.replace swaps every occurrence of the default root; for example
            // "/srv/app/cfusion/lib/updates" becomes "/srv/app/inst2/lib/updates" when the current
            // root is "/srv/app/inst2".
            destUpdatesHotFix = destUpdatesHotFix.replace(cfInstRoot, currentInstRoot);

            String destDocrootHotFix = ip.substitute("$DOC_ROOT$");
            String destLibHotFix = ip.substitute("$LIB_HOTFIX$");
            String destUpdatesFile = ip.substitute("$DEST_UPDATES_FILE$");
            String destUpdatesDir = ip.substitute("$INSTALL_UPDATES_DIR$");

            // copy CF setup files
            if (instanceName.equals(defaultInstName)) {
                String srcConfigDataDir = srcCfusionDataDir + "/../config/cfsetup/";
                if (new File(srcConfigDataDir).exists()) {

                    CopyUtils copyCfSetup = new CopyUtils();
                    copyCfSetup.copyDirectory(new File(srcConfigDataDir),
                            new File(currentInstRoot + "/../config/cfsetup"), ip);
                    copyCfSetup.setFilePerm(ip);
                }
            }

            // Rebased onto the current instance root further down, before the jetty fallback path
            // and the updates-file backup read it.
            String installBackUpDir = ip.substitute("$USER_MAGIC_FOLDER_5$");

            String filesForDelList = ip.substitute("$DELETE_FILES_LIB$");
            StringTokenizer filesForDel = new StringTokenizer(filesForDelList, ",");
            String webRootfilesForDelList = ip.substitute("$DELETE_DIRS_WROOT$");
            StringTokenizer webRootfilesForDel = new StringTokenizer(webRootfilesForDelList, ",");
            String dir = "";
            // The listed docroot folders and lib files are deleted before any new content is
            // copied, so files the hotfix brings in are not removed afterwards.
            while (webRootfilesForDel.hasMoreElements()) {
                dir = webRootfilesForDel.nextToken().trim();
                CopyUtils.deleteDir(destDocrootHotFix.replace(cfInstRoot, currentInstRoot) + dir, ip);
            }
            while (filesForDel.hasMoreElements()) {
                CopyUtils.deleteFile(destLibHotFix.replace(cfInstRoot, currentInstRoot) + filesForDel.nextToken().trim(), ip);
            }
            // below update level 3, delete the compiled cfclasses from the docroot
            String installedUpdLevel = ip.substitute("$INSTALLED_UPDATE_LEVEL$");
            // Compared as a number; a value that is not numeric makes parseInt throw
            // NumberFormatException, which ends the install.
            if (Integer.parseInt(installedUpdLevel) < 3) {

                String dirForDelete = "/WEB-INF/cfclasses";
                CopyUtils.deleteDir(destDocrootHotFix.replace(cfInstRoot, currentInstRoot) + dirForDelete, ip);

            }

            CopyUtils copyUtils = new CopyUtils();
            // The updates data is copied into the instance's updates hotfix folder, and the same
            // CopyUtils instance then applies file permissions.
            copyUtils.copyDirectory(new File(srcUpdatesDataDir), new File(destUpdatesHotFix), ip);
            copyUtils.setFilePerm(ip);
            // copy the contents from data/doc dir (wwwroot)
            CopyUtils copyUtils2 = new CopyUtils();
            // The docroot copy reuses the prefix swap; copyUtils2 is used again for the jetty copy
            // below.
            copyUtils2.copyDirectory(new File(srcDocDataDir),
                    new File(destDocrootHotFix.replace(cfInstRoot, currentInstRoot)), ip);
            copyUtils2.setFilePerm(ip);

            // cfRoot is the instance's lib hotfix root; the jetty cleanup at the end of the loop
            // reads it.
            String cfRoot = destLibHotFix.replace(cfInstRoot, currentInstRoot);
            installBackUpDir = installBackUpDir.replace(cfInstRoot, currentInstRoot);

            if (new File(srcCfusionDataDir + "/jetty").exists()) {
                String jettyFolderNameWinMac = "ColdFusionAdd-onServices";
                String jettyFolderNameUnix = "coldfusionaddonservices";

                String jeeOrStandaloneMacPath = ip.substitute("$PROGRAMS_DIR$") + "/" + jettyFolderNameWinMac;
                String jeeOrStandaloneWinPath = ip.substitute("$SYSTEM_DRIVE_ROOT$") + "/" + jettyFolderNameWinMac;
                String defaultLnxPath = "/opt/" + jettyFolderNameUnix;

                // This fallback sits one level above the instance backup folder and receives the
                // jetty files when no usable jetty install is configured.
                String jettyNotInstalledPaths = installBackUpDir + "/../jetty-hotfix";

                // Only the instance named "cfusion", compared without regard to case, receives
                // jetty files.
                if (instanceName.equalsIgnoreCase("cfusion")) {

                    String neoSolrXmlPath = cfRoot + "/lib/neo-solr.xml";
                    String jettyPathServerConfigured = ip.substitute("$JETTY_PATH$");
                    try {
                        // The configured jetty path is used only when it is non-empty and already
                        // has a webapps subfolder. If it does not, or if the check or the copy
                        // throws, the files go to the fallback folder, and an error from that
                        // second copy is not caught.
                        if (jettyPathServerConfigured != null && jettyPathServerConfigured.length() > 0
                                && new File(jettyPathServerConfigured + "/webapps").exists()) {
                            copyUtils2.copyDirectory(new File(srcCfusionDataDir + "/jetty"), new File(
                                    jettyPathServerConfigured), ip);

                        } else {
                            copyUtils2.copyDirectory(new File(srcCfusionDataDir + "/jetty"), new File(
                                    jettyNotInstalledPaths), ip);
                        }
                    } catch (Exception e) {
                        copyUtils2.copyDirectory(new File(srcCfusionDataDir + "/jetty"), new File(jettyNotInstalledPaths),
                                ip);
                    }

                }
            }

            if (new File(srcCfusionDataDir).exists()) {
                try {
                    CopyUtils copyUtils3 = new CopyUtils();
                    // The whole cfusion data folder is copied, including any jetty subfolder,
                    // which is why the end of the loop removes jetty from the other instances.
                    copyUtils3.copyDirectory(new File(srcCfusionDataDir), new File(destLibHotFix.replace(cfInstRoot, currentInstRoot)), ip);
                    copyUtils3.setFilePerm(ip);
                } catch (Exception e) {
                    throw new InstallException("Cannot copy the hotfix files to the instance " + instanceName, e);
                }
            }
            // copy updates.xml to destination
            destUpdatesFile = destUpdatesFile.replace(cfInstRoot, currentInstRoot);

            // Only on Mac, tools.jar is taken from one level above java.home and copied into the
            // instance lib folder.
            if (System.getProperty("os.name").contains("Mac")) {
                CopyUtils.copyFileToFolder(toolsJarPath, currentInstRoot + "/lib", ip);
            }
            // if we dont find file in lib/updates then copy the source xml
            if (!(new File(destUpdatesFile)).exists()) {
                try {
                    CopyUtils.copyFileToFolder(srcUpdatesFile, destUpdatesDir.replace(cfInstRoot, currentInstRoot), ip);
                } catch (Exception e) {
                }

            }
            // fix permissions for update.xml file
            File updatesFile = new File(destUpdatesFile);
            // Passing false for ownerOnly makes the file writable for all users; the boolean
            // result is not checked.
            updatesFile.setWritable(true, false);

            // backup update.xml file
            try {
                // The copy made for uninstall goes to the instance backup folder under
                // UPDATES_DIR_NAME; a failure here is ignored and the loop goes on.
                CopyUtils.copyFileToFolder(destUpdatesFile, installBackUpDir + "/" + UPDATES_DIR_NAME, ip);
            } catch (Exception e) {
            }
            // cleanup jetty folder for all the instances other than cfusion instance
            if (!instanceName.equalsIgnoreCase("cfusion") && new File(cfRoot + "/jetty").exists()) {
                CopyUtils.deleteDir(cfRoot + "/jetty", ip);
            }

        }

    }

    /**
     * Rebuilds the same instance map and, for each instance whose root still exists, deletes the
     * added lib files and docroot folders, empties the updates folder and restores the docroot
     * backup. It then sends each backed-up file back to its original path. The API manager is
     * undone once at the end, after all instances.
     */
    public void uninstall(final UninstallerProxy up)
            throws InstallException {

        Map<String, String> instMap = null;

        // for uninstall:
        // delete files added by the hotfix from lib and dirs added to the docroot,
        // restore the webroot backup to the docroot and
        // copy the backed up files back to where they were taken from

        String backupDirRelPathFromInstRoot = installerProxy.substitute("$BACKUP_REL_PATH$");
        String installerType = installerProxy.substitute("$INSTALLER_TYPE_1$");
        String J2EE_CONST = installerProxy.substitute("$J2EE_CONST$");
        String hotfixName = installerProxy.substitute("$HOTFIX_NAME$");
        String defaultInstName = installerProxy.substitute("$CF_DEF_INST_NAME$");
        String cfInstRoot = installerProxy.substitute("$CF_INSTANCE_ROOT$");
        String destLibHotFix = installerProxy.substitute("$LIB_HOTFIX$");
        // The map is built the same way as during install, so the same root prefix swaps hold.
        if (J2EE_CONST.equals(installerType)) {

            instMap = new HashMap<>();
            instMap.put(defaultInstName, cfInstRoot);
        } else {

            instMap = InstanceList.getInst(servInstXML);

        }

        String instList = installerProxy.substitute("$INSTANCE_LIST$");
        StringTokenizer instTokens = new StringTokenizer(instList, ",");
        String file = "";
        while (instTokens.hasMoreTokens()) {

            String instanceName = instTokens.nextToken();
            String currentInstRoot = instMap.get(instanceName);

            // An instance whose root folder no longer exists is skipped, along with its backup.
            if (new File(currentInstRoot).exists()) {
                String destwebRootBackupDir = installerProxy.substitute("$WEBROOT_BACKUP_DIR$");
                String destBackupHotFix = installerProxy.substitute("$USER_MAGIC_FOLDER_5$");
                String docrootHotFix = installerProxy.substitute("$DOC_ROOT$");
                String destUpdatesHotFix = installerProxy.substitute("$UPDATES_HOTFIX$");
                String cfsetupFilesBackupPath = installerProxy.substitute("$CFSETUP_BACKUP_DIR$");
                String cfsetupFilesHotFixPath = installerProxy.substitute("$CFSETUP_HOTFIX$");

                // resolve the install-time paths against the current instance root
                destwebRootBackupDir = destwebRootBackupDir.replace(cfInstRoot, currentInstRoot);
                destBackupHotFix = destBackupHotFix.replace(cfInstRoot, currentInstRoot);
                docrootHotFix = docrootHotFix.replace(cfInstRoot, currentInstRoot);
                destUpdatesHotFix = destUpdatesHotFix.replace(cfInstRoot, currentInstRoot);
                String doNotUninstallFiles = installerProxy.substitute("$DO_NOT_UNINSTALL_FILES$");
                StringTokenizer doNotUninstallFilesSt = new StringTokenizer(doNotUninstallFiles, ",");

                String fileRelPath = "";
                List<String> doNotUninstallFilesList = new ArrayList<String>();
                while (doNotUninstallFilesSt.hasMoreElements()) {
                    fileRelPath = doNotUninstallFilesSt.nextToken().trim();

                    // Paths are normalized to forward slashes so they can be compared directly
                    // with restore targets built with either separator.
                    doNotUninstallFilesList.add((destLibHotFix.replace(cfInstRoot, currentInstRoot) + fileRelPath)
                            .replace("\\", "/"));
                }

                String filesForDelList = installerProxy.substitute("$UNINSTALL_ADDED_FILES_LIB$");
                StringTokenizer filesForDel = new StringTokenizer(filesForDelList, ",");

                String jettyPathServerConfigured = "";
                // The configured jetty location is found from neo-solr.xml only for the cfusion
                // instance; otherwise it stays empty and no jetty path is remapped.
                if (instanceName.equalsIgnoreCase("cfusion")) {
                    // Parse the neo-solr.xml for multicore property to identify the jetty path configured
                    String neoSolrXmlPath = currentInstRoot + "/lib/neo-solr.xml";

                    try {
                        File fXmlFile = new File(neoSolrXmlPath);
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        // External general and parameter entities are turned off and entity
                        // references are not expanded before the file is parsed.
                        dbFactory.setExpandEntityReferences(false);
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(fXmlFile);

                        doc.getDocumentElement().normalize();

                        NodeList nList = doc.getElementsByTagName("string");

                        if (nList.getLength() >= 1) {

                            for (int temp = 0; temp < nList.getLength(); temp++) {

                                Node nNode = nList.item(temp);
                                String nodeContent = nNode.getTextContent();
                                // The first string element whose text contains "multicore" is
                                // used; for "/opt/jetty/multicore" its parent, "/opt/jetty",
                                // becomes the configured jetty path.
                                if (nodeContent != null && nodeContent.contains("multicore")) {
                                    File multicorePath = new File(nodeContent);
                                    jettyPathServerConfigured = multicorePath.getParent();
                                    break;

                                }
                            }
                        }
                    } catch (Exception e) {
                        // A missing or unparsable file only prints a trace, and the empty path
                        // turns off jetty remapping below.
                        e.printStackTrace();
                    }
                }

                // Any exception in this block skips the remaining uninstall steps for this
                // instance only; the loop goes on to the next instance.
                try {

                    while (filesForDel.hasMoreElements()) {

                        file = filesForDel.nextToken().trim();

                        // resolve the file path against the current instance root
                        String destLibHotFixCurrentInst = destLibHotFix.replace(cfInstRoot, currentInstRoot);
                        String fileActualCurrentPath = destLibHotFixCurrentInst + file;

                        // Both separator styles are checked. For example
                        // "/srv/cf/cfusion/jetty/etc/a.xml" becomes "/opt/jetty/etc/a.xml" when
                        // the configured path exists.
                        if (instanceName.equalsIgnoreCase("cfusion") && (fileActualCurrentPath.contains("\\jetty\\") || fileActualCurrentPath.contains("/jetty/"))
                                && (jettyPathServerConfigured != null)
                                && jettyPathServerConfigured.length() > 0 && (new File(jettyPathServerConfigured).exists())) {
                            fileActualCurrentPath = fileActualCurrentPath.replace(currentInstRoot + "/jetty",
                                    jettyPathServerConfigured);
                        }

                        CopyUtils.deleteFile(fileActualCurrentPath, uninstallerProxy);

                    }
                    // codes for deleting dirs added by the hotfix installer
                    String DirForDel = "";
                    String DirForDelList = installerProxy.substitute("$UNINSTALL_ADDED_DIRS_WROOT$");
                    String destDocrootHotFix = installerProxy.substitute("$DOC_ROOT$");
                    StringTokenizer DirForDeltk = new StringTokenizer(DirForDelList, ",");
                    while (DirForDeltk.hasMoreElements()) {
                        DirForDel = DirForDeltk.nextToken().trim();
                        // The docroot folders added by the hotfix are removed with the same prefix
                        // swap used during install.
                        CopyUtils.deleteDir(destDocrootHotFix.replace(cfInstRoot, currentInstRoot) + DirForDel, uninstallerProxy);

                    }

                    // The instance updates folder is cleaned before the docroot backup is copied
                    // back over the docroot.
                    CopyUtils.cleanUpDir(destUpdatesHotFix, uninstallerProxy);

                    CopyUtils.copyFolder(destwebRootBackupDir, docrootHotFix, uninstallerProxy);

                    // Each backed-up file is sorted into one of three cases by a path fragment.
                    // Docroot files under the WEB-INF fragment lose that fragment, cfsetup files
                    // lose the instance backup segment, and all others lose the backup-relative
                    // path.
                    List<File> files = CopyUtils.getFileListing(new File(destBackupHotFix));

                    for (final File file1 : files) {
                        if (file1.isFile()) {
                            String filePath = file1.toString();
                            try {

                                if (filePath.contains("WEB-INF" + File.separator + "cfusion" + backupDirRelPathFromInstRoot
                                        + File.separator + "wwwroot")) {

                                    // Removing the WEB-INF/cfusion backup/wwwroot fragment from
                                    // the path gives the file's original location.
                                    String toDirWwwFile = filePath.replace("WEB-INF" + File.separator + "cfusion"
                                            + backupDirRelPathFromInstRoot + File.separator + "wwwroot", "");
                                    CopyUtils.copyFile(filePath, toDirWwwFile, uninstallerProxy);
                                    CopyUtils.deleteFile(filePath, uninstallerProxy);
                                } else if (filePath.contains("config" + File.separator + "cfsetup")) {
                                    // file ==>
                                    // /Applications/ColdFusion11/cfusion/hf-updates/0036124/backup/config/cfsetup/svrroot.properties
                                    // Destination file ==>
                                    // /Applications/ColdFusion11/config/cfsetup/svrroot.properties

                                    String toDirCfSetup = filePath.replace(instanceName + File.separator + "hf-updates"
                                            + File.separator + hotfixName + File.separator + "backup", "");
                                    // Each restored file is deleted from the backup at once, so
                                    // the backup folder only holds files that have not been
                                    // restored yet.
                                    CopyUtils.copyFile(filePath, toDirCfSetup, uninstallerProxy);
                                    CopyUtils.deleteFile(filePath, uninstallerProxy);

                                } else {
                                    // If the backup-relative path is "/hf-updates/h1/backup", then
                                    // "<root>/hf-updates/h1/backup/lib/a.jar" is restored to
                                    // "<root>/lib/a.jar".
                                    String destinationPath = filePath.replace(backupDirRelPathFromInstRoot, "");
                                    // replace jetty path using jetty path defined in neo-solr.xml during uninstall
                                    if (instanceName.equalsIgnoreCase("cfusion") && (filePath.contains(File.separator + "jetty" + File.separator))
                                            && jettyPathServerConfigured.length() > 0) {
                                        // <instance root>/jetty/... is mapped to the jetty path from neo-solr.xml
                                        destinationPath = destinationPath.replace(currentInstRoot + File.separator + "jetty",
                                                jettyPathServerConfigured);
                                    }
                                    // check for not to uninstall files here...
                                    if (doNotUninstallFilesList.contains(destinationPath.replace("\\", "/"))) {
                                        // ignore for not to uninstall files..

                                    } else {
                                        CopyUtils.copyFile(filePath, destinationPath, uninstallerProxy);
                                    }

                                    CopyUtils.deleteFile(filePath, uninstallerProxy);
                                }
                            } catch (Exception e) {
                            }

                        }
                    }

                    // The backup folder is removed only after every file loop has run; failures on
                    // single files are ignored inside the loop.
                    CopyUtils.deleteDir(destBackupHotFix, uninstallerProxy);

                } catch (FileNotFoundException fnf) {

                } catch (Exception ex) {

                }
            }

        }
        // Runs once after all instances, under the same two exact "true" flags that guard the API
        // manager copy during install.
        if (installerProxy.substitute("$HOTFIX_APIMANAGER$").equals("true") && installerProxy.substitute("$APIMANAGER_EXISTS$").equals("true")) {
            try {
                String apiManagerBackUpPathHome = installerProxy.substitute("$APIMANAGER_BACKUP_PATH$");
                // Canonical paths turn "." and ".." segments into a plain path; an IOException
                // here is caught at the bottom and skips the API manager rollback.
                apiManagerBackUpPathHome = new File(apiManagerBackUpPathHome).getCanonicalPath();
                String apiManagerHome = installerProxy.substitute("$APIMANAGER_PATH$");
                apiManagerHome = new File(apiManagerHome).getCanonicalPath();
                File startingDirectory = new File(apiManagerBackUpPathHome);

                List<File> files = null;

                // delete the files added by the hotfix installation for api manager
                String filesForDelListAPI = installerProxy.substitute("$UNINSTALL_ADDED_FILES_LIB_APIM$");
                StringTokenizer filesForDelAPI = new StringTokenizer(filesForDelListAPI, ",");
                while (filesForDelAPI.hasMoreElements()) {

                    file = filesForDelAPI.nextToken().trim();

                    // Each listed name is appended straight to the home path, so each entry has to
                    // start with a separator.
                    CopyUtils.deleteFile(apiManagerHome + file, uninstallerProxy);
                }

                // Only files are cleared from these two update folders; their subfolders are
                // handled by CopyUtils as it sees fit.
                CopyUtils.cleanUpOnlyFilesInDir(apiManagerHome + "/lib/updates", uninstallerProxy);
                CopyUtils.cleanUpOnlyFilesInDir(apiManagerHome + "/lib/updates/hotfix", uninstallerProxy);
                // move the back up files ..

                try {
                    // If the backup folder is not found, a trace is printed and files stays null,
                    // so nothing is restored.
                    files = CopyUtils.getFileListing(startingDirectory);
                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                }

                if (files != null) {
                    for (final File file2 : files) {
                        if (file2.isDirectory()) {
                            // The whole backup folder is copied over the API manager home for each
                            // directory entry in the listing, and not at all when the listing has
                            // no directory.
                            CopyUtils.copyFolder(apiManagerBackUpPathHome, apiManagerHome, uninstallerProxy);
                        }
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }

    }

}
