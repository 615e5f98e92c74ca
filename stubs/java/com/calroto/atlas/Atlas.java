// Stand-in for the messaging UI kit com.calroto.atlas (no registry serves it): plain views over
// the local messaging stand-in com.calroto.sdk.
package com.calroto.atlas;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.calroto.sdk.messaging.Conversation;

import java.util.Map;

/** Participants as the app describes them, and conversation titles. */
public class Atlas {
    /** The conversation metadata key that holds a title the user gave. */
    public static final String METADATA_KEY_TITLE = "conversation_title";

    public interface Participant {
        String getFirstName();

        String getLastName();

        String getPhoneNumber();
    }

    public interface ParticipantProvider {
        /** Fills result with the participants whose names contain filter, and returns it. */
        Map<String, Participant> getParticipants(String filter, Map<String, Participant> result);

        /** Null for an unknown user id. */
        Participant getParticipant(String userId);
    }

    /** The title the user gave, or null. */
    public static String getTitle(Conversation conversation) {
        return conversation.getMetadata().get(METADATA_KEY_TITLE);
    }

    public static void setTitle(Conversation conversation, String title) {
        conversation.putMetadataAtKeyPath(METADATA_KEY_TITLE, title);
    }

    /** The given title, else the names of the participants other than userId, comma-separated. */
    public static String getTitle(Conversation conversation, ParticipantProvider provider, String userId) {
        String title = getTitle(conversation);
        if (title != null && !title.trim().isEmpty()) {
            return title;
        }
        StringBuilder names = new StringBuilder();
        for (String participantId : conversation.getParticipants()) {
            if (!participantId.equals(userId)) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(getName(provider, participantId));
            }
        }
        return names.toString();
    }

    /** The participant's full name, or the user id when the provider does not know them. */
    static String getName(ParticipantProvider provider, String userId) {
        Participant participant = provider == null ? null : provider.getParticipant(userId);
        if (participant == null) {
            return userId;
        }
        String first = participant.getFirstName() == null ? "" : participant.getFirstName();
        String last = participant.getLastName() == null ? "" : participant.getLastName();
        String name = (first + " " + last).trim();
        return name.isEmpty() ? userId : name;
    }

    public static class Tools {
        /**
         * Corner radii in dp (top-left, top-right, bottom-right, bottom-left) as the eight pixel
         * values that Path.addRoundRect takes.
         */
        public static float[] getRoundRectRadii(float[] cornerRadiiDp, DisplayMetrics displayMetrics) {
            float[] radii = new float[8];
            for (int corner = 0; corner < 4; corner++) {
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadiiDp[corner], displayMetrics);
                radii[corner * 2] = px;
                radii[corner * 2 + 1] = px;
            }
            return radii;
        }
    }
}
