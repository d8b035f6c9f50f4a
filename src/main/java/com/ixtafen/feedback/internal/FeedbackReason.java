/*
 * Holds one feedback reason as a tree: the reason has localized descriptions and a list of scenes,
 * and each scene has its own descriptions and subtypes. Getters return the live map and lists, so
 * the code that builds a reason fills them in place, and FeedbackMainController reads them to
 * build its buttons. Description maps are keyed by locale codes and read through
 * Helper.resolveDescription.
 */
package com.ixtafen.feedback.internal;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FeedbackReason {

    private final String id;
    private final Map<String, String> descriptions = new ArrayMap<>();
    /**
     * Holds the reason's scenes and is exposed through getScenes.
     */
    private final List<Scene> subtypes = new ArrayList<>();
    private final boolean customAllowed;

    FeedbackReason(@NonNull String id, boolean customAllowed) {
        this.id = id;
        this.customAllowed = customAllowed;
    }

    @NonNull
    Map<String, String> getDescriptions() {
        return descriptions;
    }

    @NonNull
    String getId() {
        return id;
    }

    @NonNull
    List<Scene> getScenes() {
        return subtypes;
    }

    /**
     * True only when the reason offers no scenes and no free-text input.
     */
    public boolean isImmediate() {
        return subtypes.isEmpty() && !customAllowed;
    }

    public boolean isCustomAllowed() {
        return customAllowed;
    }

    /**
     * Compares against the same fixed id that SceneButton checks on a subtype before opening
     * InAppDialog.
     */
    public boolean isDialogReason() {
        return "xd45kd8jfn661jqa".equals(id);
    }

    @NonNull
    @Override
    public String toString() {
        return "FeedbackReason{" +
                "id=" + id +
                ", descriptions=" + descriptions +
                ", scenes=" + subtypes +
                '}';
    }

    static final class Subtype {

        private final String id;
        private final Map<String, String> descriptions = new ArrayMap<>();
        private final boolean inputRequired;

        Subtype(@NonNull String id, boolean inputRequired) {
            this.id = id;
            this.inputRequired = inputRequired;
        }

        @NonNull
        Map<String, String> getDescriptions() {
            return descriptions;
        }

        @NonNull
        String getId() {
            return id;
        }

        public boolean isInputRequired() {
            return inputRequired;
        }

        @NonNull
        @Override
        public String toString() {
            return "Subtype{" +
                    "id=" + id +
                    ", descriptions=" + descriptions +
                    '}';
        }

    }

    static final class Scene {

        private final String id;
        private final Map<String, String> descriptions = new ArrayMap<>();
        private final List<Subtype> subtypes = new ArrayList<>();
        /**
         * When a terminal scene is chosen, the controller skips the subtype list and goes straight
         * to the input page.
         */
        private final boolean terminal;

        Scene(@NonNull String id, boolean terminal) {
            this.id = id;
            this.terminal = terminal;
        }

        @NonNull
        Map<String, String> getDescriptions() {
            return descriptions;
        }

        @NonNull
        public String getId() {
            return id;
        }

        @NonNull
        List<Subtype> getSubtypes() {
            return subtypes;
        }

        public boolean isTerminal() {
            return terminal;
        }

        /**
         * The controller checks this so that a subtype needing no input still opens the input page
         * under this one scene.
         */
        public boolean isInputScene() {
            return "i75prmjxx42t7mya".equals(id);
        }

        @NonNull
        @Override
        public String toString() {
            return "Scene{" +
                    "id=" + id +
                    ", descriptions=" + descriptions +
                    ", subtypes=" + subtypes +
                    '}';
        }

    }

}
