// Stand-in for the Firebase JobDispatcher library (com.firebase:firebase-jobdispatcher), which no
// registry serves. Jobs run through the framework's JobScheduler.
package com.firebase.jobdispatcher;

/**
 * A job to schedule; built with FirebaseJobDispatcher.newJobBuilder().
 */
public class Job {
    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final int lifetime;
    final JobTrigger trigger;
    final boolean replaceCurrent;
    final int constraints;

    Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        lifetime = builder.lifetime;
        trigger = builder.trigger;
        replaceCurrent = builder.replaceCurrent;
        constraints = builder.constraints;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private JobTrigger trigger = Trigger.executionWindow(0, 30);
        private boolean replaceCurrent;
        private int constraints;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = 0;
            for (int constraint : constraints) {
                this.constraints |= constraint;
            }
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalStateException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
