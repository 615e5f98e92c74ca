package com.ralvonix.apiclient.experiment;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds experiment variants as integers or strings plus a copy of the metadata entries. Later changes to the
 * caller's maps are not seen.
 */
public class ExperimentConfig {
  private static final String TAG = ExperimentConfig.class.getSimpleName();

  private final Map<String,Integer> integerVariants = new HashMap<>();
  private final Map<String,Object> metadata = new HashMap<>();
  private final Map<String,String> stringVariants = new HashMap<>();

  public ExperimentConfig(Map<String, Object> variants, Map<String,Object> metadata) {
    if (metadata != null) {
      for (Map.Entry<String, Object> datum : metadata.entrySet()) {
        this.metadata.put(datum.getKey(), datum.getValue());
      }
    }

    if (variants != null) {
      for (Map.Entry<String, Object> experiment : variants.entrySet()) {
        if (experiment.getValue() instanceof Integer) {
          integerVariants.put(experiment.getKey(), (Integer) experiment.getValue());
        } else if (experiment.getValue() instanceof String) {
          // String values that parse as a decimal integer, e.g. "2", become 2. Other strings are
          // kept as string variants.
          try {
            integerVariants.put(experiment.getKey(), Integer.valueOf((String) experiment.getValue()));
          } catch (NumberFormatException e) {
            stringVariants.put(experiment.getKey(), (String) experiment.getValue());
          }
        } else {
          // Any other type, including null, is logged and dropped.
          Log.w(TAG, "Invalid entry: " + experiment.getKey() + experiment.getValue());
        }
      }
    }
  }
}
