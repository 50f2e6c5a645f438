package zenraren.redirects;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The SMB host of the tests: Samba on 127.0.0.1:445 from src/test/resources/samba/smb.conf, with
 * its state in a temp folder, a share "guest" open to guests and a share "user" for USER only.
 * Installs samba (apt-get) when missing. Runs as root, as the tests do here and in CI.
 */
public class SambaHost {
    public static final String USER = "redirectsuser", PASSWORD = "Pass-w0rd";
    public static File guest, user;
    private static File root;
    private static Process smbd;

    public static void start() throws Exception {
        // The package may start the system's smbd on port 445, which is stopped again for ours.
        String need = (new File("/usr/sbin/smbd").exists() ? "" : " samba") + (new File("/usr/bin/ping").exists() ? "" : " iputils-ping");
        if (!need.isEmpty()) {
            run(null, "sh", "-c", "apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq" + need
                    + (need.contains("samba") ? " && { systemctl stop smbd nmbd || service smbd stop || true; } 2>/dev/null" : ""));
        }
        root = Files.createTempDirectory("samba").toFile();
        guest = new File(root, "guest");
        user = new File(root, "user");
        for (String d : new String[]{"private", "lock", "state", "cache", "run", "guest", "user"}) new File(root, d).mkdirs();
        String conf = IOUtils.toString(SambaHost.class.getResourceAsStream("/samba/smb.conf"), StandardCharsets.UTF_8)
                .replace("@ROOT@", root.getPath()).replace("@USER@", USER);
        File confFile = new File(root, "smb.conf");
        FileUtils.writeStringToFile(confFile, conf, StandardCharsets.UTF_8);
        run(null, "sh", "-c", "id -u " + USER + " >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin " + USER);
        run(PASSWORD + "\n" + PASSWORD + "\n", "smbpasswd", "-c", confFile.getPath(), "-s", "-a", USER);
        // Another test JVM on this machine may hold port 445 for a while: wait for it, and start
        // again if ours could not bind. In its own process group (no --no-process-group), since smbd
        // signals its whole group when it stops.
        for (long deadline = System.currentTimeMillis() + 300000; System.currentTimeMillis() < deadline; ) {
            if (answers()) {
                Thread.sleep(500);
                continue;
            }
            smbd = new ProcessBuilder("/usr/sbin/smbd", "--foreground", "-s", confFile.getPath())
                    .redirectErrorStream(true).redirectOutput(new File(root, "smbd.out")).start();
            while (smbd.isAlive() && !answers()) Thread.sleep(100);
            Thread.sleep(500);
            if (smbd.isAlive()) return;
        }
        throw new IllegalStateException("smbd did not start: is port 445 taken?");
    }

    private static boolean answers() {
        try (Socket s = new Socket("127.0.0.1", 445)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void stop() throws Exception {
        smbd.destroy();
        smbd.waitFor();
        // smbd leaves the samba-dcerpcd helpers it started on demand running
        run(null, "sh", "-c", "pkill -f '[-]-configfile=" + root.getPath() + "/' || true");
        FileUtils.deleteDirectory(root);
    }

    private static void run(String input, String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        if (input != null) {
            OutputStream out = p.getOutputStream();
            out.write(input.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", command) + " failed");
    }
}
