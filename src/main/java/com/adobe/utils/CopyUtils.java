/*
 * Copies and deletes files and folder trees through java.nio, and turns each IOException into an
 * InstallException that names the paths. An instance records every folder and file its
 * copyDirectory creates or writes, so a later setFilePerm on the same instance changes exactly
 * those entries. The static helpers keep no state; copyFolder uses a throwaway instance, so
 * nothing it copies can get permissions from setFilePerm. Deletion walks depth-first, so each
 * folder is empty by the time it is removed.
 */
package com.adobe.utils;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

// A source or target that is not there is nothing to do; a failed I/O operation is an InstallException.
public class CopyUtils {

    // what this CopyUtils wrote, for setFilePerm
    private final List<File> copied = new ArrayList<>();

    /**
     * Merges the tree under src into dest: existing target files are overwritten, and other target
     * entries are left as they are.
     */
    public void copyDirectory(File src, File dest, final InstallerProxy ip)
            throws InstallException {

        // Both sides are normalized, and the walk yields paths that start with from, so relativize
        // strips the source root. For example, with from /hf/cfusion, the file
        // /hf/cfusion/lib/new.jar maps to to/lib/new.jar.
        final Path from = src.toPath().normalize();
        final Path to = dest.toPath().normalize();
        // A missing source returns before dest is created.
        if (!Files.exists(from)) {
            return;
        }
        try {
            Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                    // The first call is for from itself, whose relative path is empty, so dest
                    // itself is created and recorded. createDirectories accepts a folder that
                    // already exists but throws if a file is in the way.
                    copied.add(Files.createDirectories(to.resolve(from.relativize(dir).toString())).toFile());
                    return FileVisitResult.CONTINUE;
                }

                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    // REPLACE_EXISTING overwrites a target file, but a non-empty folder at the
                    // target makes the copy throw. COPY_ATTRIBUTES keeps timestamps and, on POSIX,
                    // permission bits such as a script's executable flag.
                    copied.add(Files.copy(file, to.resolve(from.relativize(file).toString()),
                            StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES).toFile());
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            // The walk stops at the first failure; whatever was copied before it stays on disk and
            // stays in copied.
            throw new InstallException("Cannot copy " + from + " to " + to, e);
        }
    }

    // makes all that this CopyUtils wrote readable and writable for every user, folders also enterable
    public void setFilePerm(InstallerProxy ip) {
        for (File file : copied) {
            // The false argument applies the permission to all users, not only the owner.
            file.setReadable(true, false);
            file.setWritable(true, false);
            // Plain files get no execute bit here; any execute bit they have comes from
            // COPY_ATTRIBUTES.
            if (file.isDirectory()) {
                file.setExecutable(true, false);
            }
        }
    }

    public static void copyFolder(String src, String dest, InstallerProxy ip)
            throws InstallException {
        new CopyUtils().copyDirectory(new File(src), new File(dest), ip);
    }

    public static void copyFile(String src, String dest, InstallerProxy ip)
            throws InstallException {

        Path from = Paths.get(src).normalize();
        Path to = Paths.get(dest).normalize();
        // Fails isRegularFile, so a missing source, or a folder given as the source, returns
        // without doing anything.
        if (!Files.isRegularFile(from)) {
            return;
        }
        try {
            // The parent is null when dest is a bare name such as "a.jar", which resolves against
            // the working folder.
            if (to.getParent() != null) {
                Files.createDirectories(to.getParent());
            }
            // dest must be the full file path, not the target folder.
            Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        } catch (IOException e) {
            throw new InstallException("Cannot copy " + from + " to " + to, e);
        }
    }

    public static void copyFileToFolder(String file, String folder, InstallerProxy ip)
            throws InstallException {
        // Appends the source's last name to the folder. For example, ("/hf/lib/a.jar", "/cf/lib")
        // gives "/cf/lib/a.jar"; a folder that ends in "/" yields "//", which Paths.get in
        // copyFile collapses.
        copyFile(file, folder + "/" + new File(file).getName(), ip);
    }

    public static void deleteFile(String path, InstallerProxy ip)
            throws InstallException {
        try {
            // A missing path is a no-op, but a non-empty folder throws and becomes an
            // InstallException.
            Files.deleteIfExists(Paths.get(path).normalize());
        } catch (IOException e) {
            throw new InstallException("Cannot delete " + path, e);
        }
    }

    // the folder and all below it
    public static void deleteDir(String path, InstallerProxy ip)
            throws InstallException {

        Path dir = Paths.get(path).normalize();
        if (!Files.exists(dir)) {
            return;
        }
        try {
            // If path is a plain file, only visitFile runs, which deletes it; cleanUpDir relies on
            // this for files directly in dir. Links are not followed, so a link to a folder is
            // removed as a file and its target is untouched.
            Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                // Runs after all entries of the folder are gone, because Files.delete refuses a
                // non-empty folder.
                public FileVisitResult postVisitDirectory(Path folder, IOException e) throws IOException {
                    // A non-null e means the folder could not be fully listed, so the walk stops
                    // instead of deleting the folder.
                    if (e != null) {
                        throw e;
                    }
                    Files.delete(folder);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            throw new InstallException("Cannot delete " + dir, e);
        }
    }

    // deletes all inside dir and keeps dir
    public static void cleanUpDir(String dir, InstallerProxy ip)
            throws InstallException {
        // Each entry may be a file or a folder, and deleteDir handles both.
        for (File entry : listFiles(dir)) {
            deleteDir(entry.getPath(), ip);
        }
    }

    // deletes only the files directly in dir, keeping its sub-folders and what they hold
    public static void cleanUpOnlyFilesInDir(String dir, InstallerProxy ip)
            throws InstallException {
        for (File entry : listFiles(dir)) {
            if (entry.isFile()) {
                deleteFile(entry.getPath(), ip);
            }
        }
    }

    // every file and folder below dir, at any depth
    public static List<File> getFileListing(File dir)
            throws FileNotFoundException {

        // Returns a pre-order listing: each folder comes right before its contents, and dir itself
        // is not included.
        if (!dir.isDirectory()) {
            throw new FileNotFoundException(dir + " is not a folder");
        }
        List<File> listing = new ArrayList<>();
        for (File entry : dir.listFiles()) {
            listing.add(entry);
            if (entry.isDirectory()) {
                listing.addAll(getFileListing(entry));
            }
        }
        return listing;
    }

    private static File[] listFiles(String dir) {
        File[] entries = Paths.get(dir).normalize().toFile().listFiles();
        // File.listFiles gives null for a missing path, a non-folder or an I/O error, so the
        // cleanup methods then do nothing.
        return entries == null ? new File[0] : entries;
    }
}
