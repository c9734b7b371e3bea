/*
 * Measures a host's round-trip time with the system ping command and records the raw output and
 * the average in a PingNetEntity.
 */
package com.selritro.xabapp.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingNet {
    /**
     * Takes the number after "time=", so "time=12.3 ms" gives 12.3.
     */
    private static final Pattern TIME = Pattern.compile("time=([0-9.]+)");

    /**
     * Runs "ping -c count -w timeout ip", appends its output to the entity's buffer and sets the
     * average round-trip time in ms: from the "min/avg/max" summary line, or else the mean of the
     * "time=" values. The time stays null when the command can't run or no reply came back.
     */
    public static PingNetEntity ping(PingNetEntity entity) {
        BigDecimal avg = null;
        BigDecimal sum = BigDecimal.ZERO;
        int replies = 0;
        try {
            // Error output is merged into the same stream, so error text also lands in the buffer.
            // The output is read to its end before waitFor, so the process isn't left blocked
            // writing to a full pipe.
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(entity.getPingCount()),
                    "-w", String.valueOf(entity.getTimeOut()), entity.getIp()).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                entity.getResultBuffer().append(line).append("\n");
                // The summary's average wins: once it is seen, the mean of the reply times is not
                // used.
                if (line.contains("min/avg/max")) {
                    // e.g. "rtt min/avg/max/mdev = 0.031/0.045/0.060/0.012 ms"
                    avg = new BigDecimal(line.substring(line.indexOf('=') + 1).trim().split("/")[1]);
                } else {
                    Matcher matcher = TIME.matcher(line);
                    if (matcher.find()) {
                        sum = sum.add(new BigDecimal(matcher.group(1)));
                        replies++;
                    }
                }
            }
            reader.close();
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            // Output read before the failure stays in the buffer; only the time is cleared.
            e.printStackTrace();
            entity.setPingTime(null);
            return entity;
        }
        if (avg == null && replies > 0) {
            // Mean of the reply times to three places, rounding half up: 10.1, 10.2 and 10.4 give
            // 30.7 / 3 = 10.233.
            avg = sum.divide(BigDecimal.valueOf(replies), 3, RoundingMode.HALF_UP);
        }
        entity.setPingTime(avg);
        return entity;
    }
}
