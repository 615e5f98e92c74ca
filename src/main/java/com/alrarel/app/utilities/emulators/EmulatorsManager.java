package com.alrarel.app.utilities.emulators;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.client.model.EmulatorDetector;
import com.alrarel.client.model.EmulatorType;

/**
 * Manager class that allows detecting the emulator the app is running at.
 */
public class EmulatorsManager {

    private AlraRelApplication alraRelApplication;

    public EmulatorsManager(AlraRelApplication application) { this.alraRelApplication = application; }

    /**
     * Iterates through our implementation of {@link EmulatorDetector} strategies to detect the emulator
     * @return {@link EmulatorType} of the current running emulator or {@link EmulatorType#NONE} if the app is
     * running on a real device
     */
    public EmulatorType getEmulatorType() {
        // Starts as NONE so that, if there are no detectors, the result reports a real device.
        EmulatorType emulatorType = EmulatorType.NONE;
        for (EmulatorDetector detector : EmulatorDetector.values()) {
            // Detectors run in enum declaration order. The first one that reports a type wins, and
            // the rest are never run.
            emulatorType = detector.detect();
            if (emulatorType != EmulatorType.NONE)
                return emulatorType;
        }
        return emulatorType;
    }
}
