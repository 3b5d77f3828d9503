import com.selterix.configuration.ConfigurationLoader;
import com.selterix.configuration.common.StringUtils;

import org.apache.commons.configuration.XMLConfiguration;

/**
 * Prints the message of hello.xml, loaded through ConfigurationLoader,
 * with its parameters replaced by the command-line arguments.
 */
public final class HelloExample {

    private HelloExample() {
    }

    /**
     * Prints the configured message with {0}, {1}, ... replaced by the arguments.
     *
     * @param args the values of the message parameters
     * @throws Exception if the configuration cannot be loaded
     */
    public static void main(String[] args) throws Exception {
        // Loading through ConfigurationLoader lets an external copy of hello.xml under the
        // configured path override the packaged one.
        XMLConfiguration config = ConfigurationLoader.getXMLConfiguration(HelloExample.class.getClassLoader(), "hello.xml");
        // Placeholders beyond the given arguments are left as written.
        System.out.println(StringUtils.replaceParams(config.getString("message"), args));
    }
}
