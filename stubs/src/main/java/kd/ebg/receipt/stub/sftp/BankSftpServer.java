// Stand-in for the bank's SFTP server: serves a folder as "/" on 127.0.0.1 with Apache MINA SSHD.
package kd.ebg.receipt.stub.sftp;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class BankSftpServer {
  public static SshServer start(int port, String folder, String user, String password) throws IOException {
    SshServer server = SshServer.setUpDefaultServer();
    server.setHost("127.0.0.1");
    server.setPort(port);
    server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
    server.setPasswordAuthenticator((name, secret, session) -> user.equals(name) && password.equals(secret));
    server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
    server.setFileSystemFactory(new VirtualFileSystemFactory(Paths.get(folder).toAbsolutePath()));
    server.start();
    return server;
  }

  public static void main(String[] args) throws Exception {
    start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
    Thread.currentThread().join();
  }
}
