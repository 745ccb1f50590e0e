/*
 * Checks the activity's HTTP requests against a local server whose handler records the method,
 * headers and body, then waits on the release latch before answering. Paths ending in "x" get a
 * gzip body with status 201, and all others get a plain 404. The same 20,000 bytes must reach the
 * engine through HTTPPostData, followed by an HTTPPostComplete of id, failure flag and status.
 * Requests run off the test thread, so tests poll.
 */
package com.privera.android.horque;

import static org.junit.Assert.*;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

public class HttpRequestTest extends GameTestBase
{
  /**
   * Filled from a Random seeded with 1, so the expected bytes are the same on every run.
   */
  private final byte[] payload = new byte[20000];
  /**
   * Holds every handler until the test counts down, which lets the first test see that no
   * completion comes before the server answers.
   */
  private final CountDownLatch release = new CountDownLatch(1);
  private HttpServer server;
  private String base, method;
  private Headers headers;
  private byte[] body;

  @Before
  public void startServer() throws Exception
  {
    new java.util.Random(1).nextBytes(payload);
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", exchange -> {
      method = exchange.getRequestMethod() + " " + exchange.getRequestURI();
      headers = exchange.getRequestHeaders();
      body = exchange.getRequestBody().readAllBytes();
      try
      {
        release.await(5, TimeUnit.SECONDS);
        // "slow" answers after 3 seconds, which is past the 500 ms read timeout that the failure
        // test sets.
        if (method.endsWith("slow"))
          Thread.sleep(3000);
      }
      catch (InterruptedException e)
      {
        return;
      }
      boolean gzip = method.endsWith("x");
      if (gzip)
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
      exchange.sendResponseHeaders(gzip ? 201 : 404, 0);
      OutputStream out = exchange.getResponseBody();
      out = gzip ? new GZIPOutputStream(out) : out;
      out.write(payload);
      out.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer()
  {
    server.stop(0);
  }

  /**
   * Joins, in call order, the chunks the engine received for one request id.
   */
  private static byte[] data(int id)
  {
    ByteArrayOutputStream all = new ByteArrayOutputStream();
    for (ShadowNativeBindings.Call call : calls("HTTPPostData"))
      if (call.args[0].equals(id))
        all.writeBytes((byte[])call.args[1]);
    return all.toByteArray();
  }

  /**
   * Polls up to 400 × 50 ms, twenty seconds, for count completions. It returns a set because
   * requests on separate threads may finish in any order.
   */
  private static Set<List<Object>> completions(int count) throws InterruptedException
  {
    for (int i = 0; i < 400 && calls("HTTPPostComplete").size() < count; i++)
      Thread.sleep(50);
    Set<List<Object>> found = new HashSet<List<Object>>();
    for (ShadowNativeBindings.Call call : calls("HTTPPostComplete"))
      found.add(List.of(call.args));
    return found;
  }

  /**
   * The path is joined to the base with a slash, headers are given as name:value, and the body is
   * sent with a JSON content type. The gzip answer is unpacked into more than two chunks, and its
   * connection is expected back in the shared pool afterwards.
   */
  @Test
  public void postSendsBodyAndHeadersOnItsOwnThreadAndTheUnpackedBodyReachesTheEngineInChunks() throws Exception
  {
    startGame();
    NativeBindings.HTTPSendJSONRequest(1, base, "api/x", "POST", "{\"a\":1}".getBytes(),
        new String[] {"X-Game:horque", "NoColon", "Accept-Encoding:gzip"});
    assertTrue(calls("HTTPPostComplete").isEmpty());
    release.countDown();

    assertEquals(Set.of(List.of(1, false, 201)), completions(1));
    assertEquals("POST /api/x", method);
    assertEquals("{\"a\":1}", new String(body));
    assertEquals(List.of("application/json"), headers.get("Content-Type"));
    assertEquals(List.of("gzip"), headers.get("Accept-Encoding"));
    assertEquals("horque", headers.getFirst("X-Game"));
    assertTrue(calls("HTTPPostData").size() > 2);
    assertArrayEquals(payload, data(1));
    assertEquals(1, ((ThreadSafeClientConnManager)HorqueActivity.httpClient.getConnectionManager()).getConnectionsInPool());
  }

  /**
   * PUT becomes a GET to the same path, and the body is dropped.
   */
  @Test
  public void anyOtherMethodSendsAGetWithoutBody() throws Exception
  {
    startGame();
    release.countDown();
    NativeBindings.HTTPSendJSONRequest(2, base, "q", "PUT", "{}".getBytes(), new String[0]);

    assertEquals(Set.of(List.of(2, false, 404)), completions(1));
    assertEquals("GET /q", method);
    assertEquals(0, body.length);
    assertArrayEquals(payload, data(2));
  }

  /**
   * The engine declines data, so request 3, whose 404 carries a body, never completes, and only
   * one HTTPPostData call is expected overall. The five failures report true with these codes:
   * unknown host 700, read timeout 701, plain HTTP answering HTTPS 702, refused connection 703,
   * and a body shorter than its Content-Length 0.
   */
  @Test
  public void failuresReportTheirCodesAndDeclinedDataAbortsWithoutCompletion() throws Exception
  {
    startGame();
    release.countDown();
    ShadowNativeBindings.acceptData = false;
    HttpConnectionParams.setSoTimeout(HorqueActivity.httpClient.getParams(), 500);
    InetAddress local = InetAddress.getByName("127.0.0.1");
    // notTls answers HTTPS with plain HTTP, closed is shut at once so that connecting is refused,
    // and cut promises 100 bytes it never sends.
    ServerSocket notTls = new ServerSocket(0, 1, local), closed = new ServerSocket(0, 1, local), cut = new ServerSocket(0, 1, local);
    closed.close();
    new Thread(() -> {
      try
      {
        notTls.accept().getOutputStream().write("HTTP/1.1 400 No\r\n\r\n".getBytes());
        Socket early = cut.accept(); // the body ends before its length
        BufferedReader request = new BufferedReader(new InputStreamReader(early.getInputStream()));
        // Reads up to the blank line that ends the headers, so the short reply comes only after
        // the whole request has arrived.
        while (!request.readLine().isEmpty())
          ;
        early.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n".getBytes());
        early.close();
      }
      catch (IOException e)
      {
      }
    }).start();
    String[] none = new String[0];
    NativeBindings.HTTPSendJSONRequest(3, base, "q", "GET", null, none);
    NativeBindings.HTTPSendJSONRequest(4, "http://nohost.invalid", "q", "GET", null, none);
    NativeBindings.HTTPSendJSONRequest(5, base, "slow", "GET", null, none);
    NativeBindings.HTTPSendJSONRequest(6, "https://127.0.0.1:" + notTls.getLocalPort(), "q", "GET", null, none);
    NativeBindings.HTTPSendJSONRequest(7, "http://127.0.0.1:" + closed.getLocalPort(), "q", "GET", null, none);
    NativeBindings.HTTPSendJSONRequest(8, "http://127.0.0.1:" + cut.getLocalPort(), "q", "GET", null, none);

    assertEquals(Set.of(List.of(4, true, 700), List.of(5, true, 701), List.of(6, true, 702), List.of(7, true, 703),
        List.of(8, true, 0)), completions(5));
    assertEquals(1, calls("HTTPPostData").size());
  }
}
