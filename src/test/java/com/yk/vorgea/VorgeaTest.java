package com.yk.vorgea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrovan.icmp.online.CordovaHost;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The devices are files in a folder of the test's own (serialport.dir); ttyS* are serial devices (its drivers list). */
@RunWith(RobolectricTestRunner.class)
public class VorgeaTest {
    @Rule
    public TemporaryFolder dev = new TemporaryFolder();
    private CordovaHost host;

    @Before
    public void setUp() {
        System.setProperty("serialport.dir", dev.getRoot().getPath());
        System.setProperty("serialport.drivers", "src/test/resources/vorgea/drivers");
        host = new CordovaHost();
    }

    @After
    public void tearDown() {
        System.clearProperty("serialport.dir");
        System.clearProperty("serialport.drivers");
    }

    private String call(String action, String args) {
        host.exec("vorgea", action, args);
        return host.results(2000);
    }

    /** What arrives until text is seen (or ms pass). */
    private String until(String text, long ms) {
        StringBuilder got = new StringBuilder();
        long end = System.currentTimeMillis() + ms;
        while (!got.toString().contains(text) && System.currentTimeMillis() < end) {
            got.append(host.results(200));
        }
        return got.toString();
    }

    private void give(File device, String lines) throws Exception {
        Files.write(device.toPath(), lines.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }

    private static int count(String s, String part) {
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void readerReportsEachNewTagOnceAndRefreshStartsTheCountAgain() throws Exception {
        File reader = dev.newFile("ttyS1");
        give(reader, "E200A1\nE200A2\nE200A1\n");
        assertTrue(call("serialPortList", "[]").contains("[\"ttyS1 (serial)\"]"));
        assertTrue(call("connectSerialPort", "[{\"port\":\"ttyS1 (serial)\",\"baud\":115200}]").contains(" S01 vorgea2 "));
        assertTrue(call("initRFID", "[]").contains(" S01 vorgea3 "));
        host.exec("vorgea", "listener", "[]");
        host.exec("vorgea", "startEndRFID", "[{\"state\":\"start\"}]");
        String tags = until("E200A2", 3000) + host.results(500);
        assertTrue(tags, tags.contains("{\"count\":1,\"epcId\":\"E200A1\"}"));
        assertTrue(tags, tags.contains("{\"count\":2,\"epcId\":\"E200A2\"}"));
        assertEquals(1, count(tags, "E200A1"));

        assertTrue(call("refreshRFID", "[]").contains("{\"count\":0}"));
        give(reader, "E200A2\nE200A3\n");
        tags = until("E200A3", 3000);
        assertTrue(tags, tags.contains("{\"count\":1,\"epcId\":\"E200A2\"}"));
        assertTrue(tags, tags.contains("{\"count\":2,\"epcId\":\"E200A3\"}"));

        call("startEndRFID", "[{\"state\":\"stop\"}]");
        CordovaHost.sleep(300); // the round already running at the stop still reports
        give(reader, "E200A4\n");
        assertFalse(until("E200A4", 600).contains("E200A4"));
        assertTrue(call("destroyRFID", "[]").contains(" S01 vorgea"));
    }

    @Test
    public void unknownPortAndUnknownActionAreRefused() {
        call("serialPortList", "[]");
        String answer = call("connectSerialPort", "[{\"port\":\"ttyS9 (serial)\",\"baud\":115200}]");
        assertTrue(answer, answer.contains("串口参数设置错误"));
        String unknown = call("getTags", "[]");
        assertTrue(unknown, unknown.contains(" F07 "));
    }

    @Test
    public void scannerAnswersEachCodeReadAsText() throws Exception {
        File scanner = dev.newFile("ttyS2");
        call("serialPortList", "[]");
        assertTrue(call("connectScannerSerialPort", "[{\"port\":\"ttyS2 (serial)\",\"baud\":9600}]").contains(" S01 "));
        host.exec("vorgea", "initScanner", "[]");
        give(scanner, "QR-4711\n");
        String code = until("QR-4711", 3000);
        assertTrue(code, code.contains("sQR-4711"));
        give(scanner, "QR-4712\n");
        code = until("QR-4712", 3000);
        assertTrue(code, code.contains("sQR-4712"));
    }
}
