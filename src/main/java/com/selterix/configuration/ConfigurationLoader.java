package com.selterix.configuration;

import com.selterix.configuration.exception.ConfigureException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locates configuration files by name, preferring the directory given by the external.config.path
 * system property and falling back to the classpath.
 */
public final class ConfigurationLoader {

    public final static String CONFIG_PATH_SYSTEM_PROPERTY = "external.config.path";
    private static final String msg = "# Write configuration here in order to override the default settings";
    private static final Logger logger = LoggerFactory.getLogger(ConfigurationLoader.class);

    private ConfigurationLoader() {
    }

    /**
     * loadConfig returns only a URL or a File, so anything that is not a URL is cast to File.
     */
    public static XMLConfiguration getXMLConfiguration(ClassLoader classLoader, String configName) throws ConfigurationException {
        Object config = loadConfig(classLoader, configName);

        if (config instanceof URL) {
            return new XMLConfiguration((URL) config);
        } else {
            return new XMLConfiguration((File) config);
        }
    }

    /**
     * This method will attempt to load the file with the name:
     * <p/>
     * <code>configName</code> from the location:<code>system property</code>:<b>external
     * .config.path</b>
     * using the following conditions:
     * 1. If the property is set and a file with that name exists in that location
     * then that file is loaded from that location.
     * 2. If the property is set and a file with that name does not exists in that location
     * then that file is created, the configuration from the class path location
     * is copied to that location and this is returned.
     * 3. If the property is set and the entire path to that location does not exists
     * then that path is created, the configuration from the class path location
     * is copied to that location and this is returned.
     * 4. If the property is not set then the the configuration from the class path location is
     * returned.
     * <p/>
     * If somehow the file cannot be copied the method will log warning (warn-level)
     * a detailed message explaining what the problem was. In these cases the
     * application will attempt to load default configuration from the class path.
     *
     * @param configName The name of the needed file.
     * @return the location of the file (URL) in the class path, or the location of
     *         the file (absolute or relative path) as a <code>File</code> object (if it
     *         is loaded from the given <code>system property</code> location).
     * @throws ConfigurationException If the requested file cannot be found in the
     *                                Classpath.
     */
    public static Object loadConfig(ClassLoader classLoader, String configName) throws ConfigurationException {
        // A null name is rejected before any file system access.
        if (configName == null) {
            throw new ConfigurationException("Requested configuration file was NULL!");
        }

        // The property is read on every call, so a value set at runtime applies to the next load.
        String configPath = System.getProperty(CONFIG_PATH_SYSTEM_PROPERTY);

        File file = null;

        // case 4
        if (configPath == null) {
            logger.warn(
                    "\nThe system property " + CONFIG_PATH_SYSTEM_PROPERTY + " is not set, default application configuration will be loaded.\n"
                    + "Please configure your system using the -D" + CONFIG_PATH_SYSTEM_PROPERTY + "=/location\n" + "Note that '/location' must " + "be an existing full qualified path.");
            return loadFromClassPath(classLoader, configName);
        }

        logger.info("The system property " + CONFIG_PATH_SYSTEM_PROPERTY + " is set to '" + configPath + "'");
        String fileLocation = fileLocation(configPath, configName);

        logger.debug("Attempting to load file:" + fileLocation);
        file = new File(fileLocation);

        // case 1
        if (file.exists()) {
            logger.debug("File: " + fileLocation + " exists.");
            return file;
        }

        // From here file names the directory. If it exists, only the config file is missing from
        // it.
        file = new File(configPath);

        // case 2
        if (file.exists()) {
            return copyFromAppToConfigurationPath(classLoader, configName, configPath);
        }

        // case 3, succesfull
        if (file.mkdirs()) {
            logger.info("Location '" + configPath + "' was created succesfully");
            return copyFromAppToConfigurationPath(classLoader, configName, configPath);
        } else //case 3 not succesfull
        {
            logger.warn("Attempt to create the path '" + configPath + "' failed!\n" + "Default application configuration will be loaded.");
            return loadFromClassPath(classLoader, configName);
        }
    }

    /**
     * Returns the external file only when it already exists. It returns null when the property is
     * unset or the file is missing, and it never creates directories or files.
     */
    public static File loadOverrideExternalConfig(String configName) throws ConfigureException {

        if (configName == null) {
            throw new ConfigureException("Requested configuration file was NULL!");
        }

        String configPath = System.getProperty(CONFIG_PATH_SYSTEM_PROPERTY);

        File file = null;

        // case 4
        if (configPath == null) {
            logger.info("\nThe system property " + CONFIG_PATH_SYSTEM_PROPERTY + " is not set.\n"
                    + "Please configure your system using the -D" + CONFIG_PATH_SYSTEM_PROPERTY + "=/location\n"
                    + "Note that '/location' must be an existing full qualified path.");
            return null;
        }

        logger.info("The system property " + CONFIG_PATH_SYSTEM_PROPERTY + " is set to '" + configPath + "'");
        String fileLocation = fileLocation(configPath, configName);

        logger.debug("Attempting to load file:" + fileLocation);
        file = new File(fileLocation);

        // case 1
        if (file.exists()) {
            logger.debug("File: " + fileLocation + " exists.");
            return file;
        }

        return null;
    }

    /**
     * Returns a two-element array. Index 0 is always the classpath URL of the defaults, and index
     * 1 is the external File or null. A missing external file is created holding only the comment
     * line in msg, so the defaults stay on the classpath and the external file carries only
     * overrides.
     */
    public static Object[] loadExternalConfig(ClassLoader classLoader, String configName) throws ConfigurationException {

        File configFile = null;

        if (configName == null) {
            throw new ConfigurationException("Requested configuration file was NULL!");
        }

        String configPath = System.getProperty(CONFIG_PATH_SYSTEM_PROPERTY);

        File file = null;

        // case 4
        if (configPath == null) {
            logger.warn(
                    "\nThe system property " + CONFIG_PATH_SYSTEM_PROPERTY + " is not set, default application configuration will be loaded.\n"
                    + "Please configure your system using the -D" + CONFIG_PATH_SYSTEM_PROPERTY + "=/location\n" + "Note that '/location' must " + "be an existing full qualified path.");
        } else {
            logger.info("The system property " + CONFIG_PATH_SYSTEM_PROPERTY + " is set to '" + configPath + "'");
            String fileLocation = fileLocation(configPath, configName);

            logger.debug("Attempting to load file:" + fileLocation);
            file = new File(fileLocation);

            // case 1
            if (file.exists()) {
                logger.debug("File: " + fileLocation + " exists.");
                configFile = file;
            } else {
                File configFilePath = new File(configPath);

                // case 2
                if (configFilePath.exists()) {
                    configFile = createEmptyConfigFile(configPath, configName);
                } else {

                    // case 3, succesfull
                    if (configFilePath.mkdirs()) {
                        logger.info("Location '" + configPath + "' was created succesfully");
                        configFile = createEmptyConfigFile(configPath, configName);
                    } else //case 3 not succesfull
                    {
                        logger.warn("Attempt to create the path '" + configPath + "' failed!\n" + "Default application configuration will be loaded.");
                    }
                }
            }
        }

        Object configFiles[] = new Object[2];
        // The classpath lookup runs even when an external file was found, so a resource missing
        // from the classpath throws here in every case.
        configFiles[0] = loadFromClassPath(classLoader, configName);
        configFiles[1] = configFile;
        return configFiles;
    }

    /**
     * Returns null only when createNewFile reports that the file could not be created. After an
     * I/O error the File is still returned, possibly empty or partly written.
     */
    private static File createEmptyConfigFile(String configPath, String configName) {

        String fileLocation = fileLocation(configPath, configName);
        File file = new File(fileLocation);
        try {
            // Callers reach this only for a file that was absent. If it has appeared since, its
            // content is replaced by the comment line.
            if (file.exists()) {
                writeEmptyConfigFile(file);
                return file;
            } else {
                if (file.createNewFile()) {
                    writeEmptyConfigFile(file);
                } else {
                    return null;
                }
            }
        } catch (IOException e) {
            logger.warn("An I/O Error prevented from copying the configuration file '" + configName + "' to '" + configPath + "'\n" + "Default application configuration will be loaded.", e);
        }

        return file;
    }

    /**
     * The writer is closed even if write fails. A failure on close is only logged, so it cannot
     * replace an exception from write.
     */
    private static void writeEmptyConfigFile(File file) throws IOException {
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(msg);

        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                logger.info("An I/O Error occured while closing streams. Some resources leaked!");
            }
        }

    }

    /**
     * Searches the given loader, then each parent in turn, and returns the first match. A null
     * loader skips the loop and throws.
     */
    private static URL loadFromClassPath(ClassLoader classLoader, String configName) throws ConfigurationException {
        URL defaultConfig = null;

        while (classLoader != null) {
            defaultConfig = classLoader.getResource(configName);
            if (defaultConfig != null) {
                break;
            }
            classLoader = classLoader.getParent();
        }
        if (defaultConfig == null) {
            throw new ConfigurationException("Requested configuration file " + configName + " was not found in the Classpath");
        }

        logger.debug("Loading configuration from URL [" + defaultConfig.toString() + "]");
        return defaultConfig;
    }

    /**
     * Returns the written File on success. On an I/O error while copying it returns the classpath
     * URL instead, so callers get either type.
     */
    private static Object copyFromAppToConfigurationPath(ClassLoader classLoader, String configName, String configPath) throws ConfigurationException {
        // get the resource from the classpath as an InputStream
        String fileLocation = fileLocation(configPath, configName);
        InputStream is = null;
        while (classLoader != null) {
            is = classLoader.getResourceAsStream(configName);
            if (is != null) {
                break;
            }
            classLoader = classLoader.getParent();
        }

        if (is == null) {
            throw new ConfigurationException("Requested configuration file " + configName + " was not found in the Classpath");
        }

        FileOutputStream fos = null;

        try {
            byte[] readData = new byte[1024];
            // FileOutputStream creates the file, or truncates it if it exists.
            fos = new FileOutputStream(fileLocation);

            // read from the input stream in 1Kb (1024 bytes) packages
            // and copy in the output stream.
            for (int i = is.read(readData); i != -1; i = is.read(readData)) {
                fos.write(readData, 0, i);
            }
            logger.info("Configuration file '" + configName + "' has been copied to '" + configPath + "'\n" + "The application will load that use that file from now on.");

        } catch (IOException e) {
            logger.warn("An I/O Error prevented from copying the configuration file '" + configName + "' to '" + configPath + "'\n" + "Default application configuration will be loaded.", e);
            // classLoader now points at the loader that supplied the stream, so this fallback
            // lookup starts there and finds the same resource.
            return loadFromClassPath(classLoader, configName);
        } finally {
            // close the streams
            try {
                // is cannot be null here, because a null stream threw before the try.
                is.close();
            } catch (IOException e) {
                logger.info("An I/O Error occured while closing streams. Some resources leaked!");
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                logger.info("An I/O Error occured while closing streams. Some resources leaked!");
            }
        }

        return new File(fileLocation);
    }

    /**
     * Joins with "/" unless one side already brings a separator. Example: "/etc/app" and "a.xml"
     * give "/etc/app/a.xml", and "/etc/app/" with "a.xml" gives the same. When both sides bring
     * one, "/etc/app/" and "/a.xml" give "/etc/app//a.xml".
     */
    private static String fileLocation(String configPath, String configName) {
        String slash = null;
        if (configPath.endsWith("/") || configPath.endsWith("\\") || configName.startsWith("/") || configName.startsWith("\\")) {
            slash = "";
        } else {
            slash = "/";
        }

        return configPath + slash + configName;
    }
}
