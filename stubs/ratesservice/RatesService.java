/*
 * Stand-in for the rates web service (https://rates-service.example), which can't be had here.
 * GET /main/monthly_as_json/YEAR/MONTH (MONTH 1-12) answers {"uf": {"yyyy-MM-dd": "value", ...}}
 * with each day of that month that the service has published: from the base date to the 9th of this
 * month, or of next month once today is past the 9th. A day's value is the base value grown by the
 * monthly rate, compounded by day, to 2 decimals. A month with no such day gets {} (no "uf").
 * The tests and StartApp start it in-process; from a shell: java stubs/ratesservice/RatesService.java PORT
 */
package ratesservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RatesService {
  /** Paths of the requests served, oldest first. */
  public final List<String> requests = new CopyOnWriteArrayList<>();
  private final LocalDate baseDate = LocalDate.of(2015, 1, 1);
  private final BigDecimal baseValue = new BigDecimal("24627.10");
  private final double monthlyRate = 0.003;
  private HttpServer server;

  /** Listens on port (0: a free one) of 127.0.0.1; returns the address for rates.service.url. */
  public String start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/main/monthly_as_json/", this::handle);
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** The last day published: the 9th of this month, or of next month after the 9th. */
  public static LocalDate lastPublished(LocalDate today) {
    return today.plusMonths(today.getDayOfMonth() > 9 ? 1 : 0).withDayOfMonth(9);
  }

  public BigDecimal valueOn(LocalDate day) {
    double growth = Math.pow(1 + monthlyRate / 30, ChronoUnit.DAYS.between(baseDate, day));
    return baseValue.multiply(BigDecimal.valueOf(growth)).setScale(2, RoundingMode.HALF_UP);
  }

  private void handle(HttpExchange exchange) throws IOException {
    requests.add(exchange.getRequestURI().getPath());
    String[] parts = exchange.getRequestURI().getPath().split("/");
    int status = 200;
    String body;
    try {
      StringBuilder days = new StringBuilder();
      LocalDate day = LocalDate.of(Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), 1);
      LocalDate last = lastPublished(LocalDate.now());
      for (int month = day.getMonthValue(); day.getMonthValue() == month && !day.isAfter(last);
           day = day.plusDays(1)) {
        if (!day.isBefore(baseDate)) {
          days.append(days.length() == 0 ? "" : ",")
              .append('"').append(day).append("\":\"").append(valueOn(day).toPlainString()).append('"');
        }
      }
      body = days.length() == 0 ? "{}" : "{\"uf\":{" + days + "}}";
    } catch (RuntimeException e) {
      status = 404;
      body = "{}";
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  public static void main(String[] args) throws IOException {
    System.out.println("Rates service stand-in at " + new RatesService().start(Integer.parseInt(args[0])));
  }
}
