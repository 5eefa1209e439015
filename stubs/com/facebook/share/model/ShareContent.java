// Stand-in for the Facebook SDK's share content (a social service, not rebuilt): what every share carries, the tagged people.
package com.facebook.share.model;

import java.util.List;

public abstract class ShareContent {
    private final List<String> peopleIds;

    protected ShareContent(Builder builder) {
        peopleIds = builder.peopleIds;
    }

    public List<String> getPeopleIds() {
        return peopleIds;
    }

    public abstract static class Builder {
        private List<String> peopleIds;

        public Builder setPeopleIds(List<String> peopleIds) {
            this.peopleIds = peopleIds;
            return this;
        }
    }
}
