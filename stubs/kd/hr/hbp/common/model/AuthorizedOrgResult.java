/*
 * Stand-in for the host platform's authorized org result (the real one can't be had here): the
 * admin org ids a user is granted.
 */
package kd.hr.hbp.common.model;

import java.util.List;

public class AuthorizedOrgResult {

    private final List<Long> hasPermOrgs;

    public AuthorizedOrgResult(List<Long> hasPermOrgs) {
        this.hasPermOrgs = hasPermOrgs;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }

    @Override
    public String toString() {
        return "AuthorizedOrgResult{hasPermOrgs=" + hasPermOrgs + "}";
    }
}
