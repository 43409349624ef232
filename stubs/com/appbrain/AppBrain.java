package com.appbrain;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AppBrain ad SDK, which no package registry here serves. It only keeps the test
 * device ids that it is given: it shows no ad and opens no connection.
 */
public class AppBrain {

  private static final List<String> testDevices = new ArrayList<>();

  public static void addTestDevice(String deviceId) {
    testDevices.add(deviceId);
  }
}
