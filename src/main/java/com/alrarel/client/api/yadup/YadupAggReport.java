/*
 * Builds a POST request that uploads an aggregated device-apps report, storing the report and its
 * metadata as request parameters. The constructor fills those parameters and then calls
 * setSignatures. That method hashes the device id, member id, report and last-sent time into
 * block1 and stores the last-sent time as block2. The reply is parsed by YadupAggReportResponse.
 */
package com.alrarel.client.api.yadup;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class YadupAggReport extends ApiRequest {
  public static final String ENDPOINT = "device_apps_agg_report";

  public YadupAggReport(String report, String member_id, String cc, boolean is_full_report, int agg_cycle, int utc_last_sent, String device_id, String session_id, String method) {
    this.setMethod(RequestMethod.POST);
    this.setEndpoint(ENDPOINT);
    // A true is_full_report sends type "full" and a false one sends "partial".
    this.getParams().put("type", is_full_report ? "full" : "partial");
    this.getParams().put("report", report);
    this.getParams().put("agg_cycle", agg_cycle);
    this.getParams().put("member_id", member_id);
    this.getParams().put("country", cc);
    this.getParams().put("auth_token", session_id);
    this.getParams().put("du_method", method);
    // utc_last_sent becomes its decimal string here, so the same text is both hashed and sent as
    // block2.
    this.setSignatures(report, String.valueOf(utc_last_sent), member_id, device_id);
  }

  private void setSignatures(String report, String last_sent, String member_id, String device_id) {
    // Keeps the value "unsupported" when MD5 or UTF-8 is unavailable, so block1 is set in every
    // case.
    String ret = "unsupported";
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      // All four arguments must be non-null, because getBytes is called on each of them.
      md5.update(device_id.getBytes("UTF-8"));
      md5.update(member_id.getBytes("UTF-8"));
      md5.update(report.getBytes("UTF-8"));
      md5.update(last_sent.getBytes("UTF-8"));
      // The digest covers device_id + member_id + report + last_sent in that order, so reordering
      // the updates changes block1. %032X prints the unsigned digest as 32 uppercase hex digits
      // with leading zeros, so a digest starting with byte 0x00 still yields 32 characters.
      ret = String.format("%032X", new BigInteger(1,md5.digest()));
    } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {}
    this.getParams().put("block1", ret);
    this.getParams().put("block2", last_sent);
  }

  @Override
  public ApiResponse getApiResponse() { return new YadupAggReportResponse(); }
}
