/*
 * Tests how ConfigurationLoader finds a named configuration: from the classpath by default, or
 * from a folder named by a system property, into which the classpath copy is written on first use.
 * useExternalPath points that property into a JUnit temporary folder and returns the file the
 * loader is expected to use there. clearProperty removes the property after each test. The tests
 * cover the copy, fallback, null-name and missing-name cases of loadConfig, and two variants,
 * loadOverrideExternalConfig and loadExternalConfig.
 */
package com.selterix.configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selterix.configuration.exception.ConfigureException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import org.apache.commons.configuration.ConfigurationException;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of ConfigurationLoader, with a temporary folder as the external configuration path.
 */
public class ConfigurationLoaderTest {

    private static final String CONFIG = "test-config.xml";

    private final ClassLoader classLoader = getClass().getClassLoader();

    /**
     * Resolved from the test classpath. It serves as the expected URL when no external file
     * applies, and its content is the expected content of a fresh copy.
     */
    private final URL defaultConfig = classLoader.getResource(CONFIG);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The system property is global to the JVM, so clearing it here keeps one test's external
     * folder from redirecting the next test.
     */
    @After
    public void clearProperty() {
        System.clearProperty(ConfigurationLoader.CONFIG_PATH_SYSTEM_PROPERTY);
    }

    /**
     * The folder need not exist yet; the returned file is only where the loader should put CONFIG,
     * not something this helper creates.
     */
    private File useExternalPath(File folder) {
        System.setProperty(ConfigurationLoader.CONFIG_PATH_SYSTEM_PROPERTY, folder.getPath());
        return new File(folder, CONFIG);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void getXMLConfigurationReadsClassPathThenEditedExternalCopy() throws Exception {
        // With no property set, the message comes straight from the classpath copy.
        assertEquals("default", ConfigurationLoader.getXMLConfiguration(classLoader, CONFIG).getString("message"));

        File external = useExternalPath(tmp.getRoot());
        assertEquals("default", ConfigurationLoader.getXMLConfiguration(classLoader, CONFIG).getString("message"));
        // Editing the copy changes the next result, so each call reads the external file again
        // rather than reusing the first load.
        Files.write(external.toPath(), read(external).replace("default", "edited").getBytes("UTF-8"));
        assertEquals("edited", ConfigurationLoader.getXMLConfiguration(classLoader, CONFIG).getString("message"));
    }

    @Test
    public void loadConfigReturnsExistingExternalFileUntouched() throws Exception {
        File external = useExternalPath(tmp.getRoot());
        Files.write(external.toPath(), "<config/>".getBytes("UTF-8"));

        // When an external file exists, loadConfig returns that File, whose content stays as
        // written, rather than the classpath URL.
        assertEquals(external, ConfigurationLoader.loadConfig(classLoader, CONFIG));
        assertEquals("<config/>", read(external));
    }

    @Test
    public void loadConfigCopiesDefaultIntoExistingOrMissingFolder() throws Exception {
        String expected = read(new File(defaultConfig.toURI()));

        File intoExisting = useExternalPath(tmp.getRoot());
        assertEquals(intoExisting, ConfigurationLoader.loadConfig(classLoader, CONFIG));
        assertEquals(expected, read(intoExisting));

        // The nested folders "a/b" do not exist, so the loader must create both before copying.
        File intoMissing = useExternalPath(new File(tmp.getRoot(), "a/b"));
        assertEquals(intoMissing, ConfigurationLoader.loadConfig(classLoader, CONFIG));
        assertEquals(expected, read(intoMissing));
    }

    @Test
    public void loadConfigFallsBackToClassPath() throws Exception {
        assertEquals(defaultConfig, ConfigurationLoader.loadConfig(classLoader, CONFIG));

        // The external folder would sit under a plain file, so it cannot be created; the loader
        // then returns the classpath URL instead of failing.
        useExternalPath(new File(tmp.newFile("plain"), "sub"));
        assertEquals(defaultConfig, ConfigurationLoader.loadConfig(classLoader, CONFIG));
    }

    /**
     * A null name here raises Commons Configuration's ConfigurationException, while
     * loadOverrideExternalConfig raises ConfigureException for null.
     */
    @Test(expected = ConfigurationException.class)
    public void loadConfigRejectsNullName() throws Exception {
        ConfigurationLoader.loadConfig(classLoader, null);
    }

    @Test(expected = ConfigurationException.class)
    public void loadConfigRejectsNameMissingFromClassPath() throws Exception {
        ConfigurationLoader.loadConfig(classLoader, "missing.xml");
    }

    @Test
    public void loadOverrideExternalConfigReturnsOnlyExistingFile() throws Exception {
        // The result is null both without the property and with it set but no file present, so
        // this method never creates the file.
        assertNull(ConfigurationLoader.loadOverrideExternalConfig(CONFIG));

        File external = useExternalPath(tmp.getRoot());
        assertNull(ConfigurationLoader.loadOverrideExternalConfig(CONFIG));
        assertTrue(external.createNewFile());
        assertEquals(external, ConfigurationLoader.loadOverrideExternalConfig(CONFIG));
    }

    @Test(expected = ConfigureException.class)
    public void loadOverrideExternalConfigRejectsNullName() throws Exception {
        ConfigurationLoader.loadOverrideExternalConfig(null);
    }

    @Test
    public void loadExternalConfigCreatesCommentedFileOnce() throws Exception {
        // The result is a two-element array of the classpath URL and the external File, and the
        // File slot is null when no property is set.
        assertArrayEquals(new Object[] {defaultConfig, null}, ConfigurationLoader.loadExternalConfig(classLoader, CONFIG));

        File external = useExternalPath(new File(tmp.getRoot(), "new"));
        assertArrayEquals(new Object[] {defaultConfig, external}, ConfigurationLoader.loadExternalConfig(classLoader, CONFIG));
        // A new external file holds a single comment line, and the missing folder "new" is created
        // along with it.
        assertEquals("# Write configuration here in order to override the default settings", read(external));

        Files.write(external.toPath(), "<config/>".getBytes("UTF-8"));
        assertArrayEquals(new Object[] {defaultConfig, external}, ConfigurationLoader.loadExternalConfig(classLoader, CONFIG));
        assertEquals("<config/>", read(external));
    }
}
