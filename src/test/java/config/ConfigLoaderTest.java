/*
 * Tests ConfigLoader against a local ConfigServer that serves a temporary copy of
 * stubs/config.json. The server rereads the file on each request, so a test can rewrite the file
 * between loads to change what the loader receives. Each test gets a new file, server and loader,
 * and the file is deleted afterwards.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import server.ConfigServer;

public class ConfigLoaderTest {
    private Path json;
    private HttpServer server;
    private ConfigLoader loader;

    @Before
    public void startServer() throws Exception {
        json = Files.createTempFile("config", ".json");
        Files.copy(Paths.get("stubs/config.json"), json, StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the system pick a free port, which getAddress then reports for the loader's
        // URL.
        server = ConfigServer.start(json, 0);
        loader = new ConfigLoader("http://localhost:" + server.getAddress().getPort() + "/config.json");
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        Files.delete(json);
    }

    @Test
    public void aMissingUnitIsNull() {
        // A successful load must come first; before it, every unit lookup gives null.
        assertNotNull(loader.loadConfig());
        assertEquals("000000000000000_000000000000000", loader.getAdUnit("fb_inter_AgreementActivity").getId());
        assertNull(loader.getAdUnit("fb_inter_OtherActivity"));
    }

    @Test
    public void aBodyThatIsNotAConfigLoadsNothing_andKeepsTheLastUnits() throws Exception {
        assertNotNull(loader.loadConfig());
        // The first body is not JSON, and the second is JSON but lacks the other flags and
        // ad_units; both must load as null.
        for (String body : new String[] {"<html>Not found</html>", "{\"admob\": true}"}) {
            Files.writeString(json, body);
            assertNull(loader.loadConfig());
        }
        // The units from the first good load are still there after both failed loads.
        assertNotNull(loader.getAdUnit("admob_inter_AgreementActivity"));
    }
}
