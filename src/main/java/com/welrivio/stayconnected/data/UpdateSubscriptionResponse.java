/*
 * Serializable result of a subscription update: a response string plus counts of schools and
 * topics added and removed. Equality and hashing use all five fields, so two responses match only
 * when every count and the text agree.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

public class UpdateSubscriptionResponse  implements Serializable
{
    private static final long serialVersionUID = -6211748365864524469L;
    private String Response;
    private int AddedSchools;
    private int AddedTopics;
    private int RemovedSchools;
    private int RemovedTopics;

    public String getResponse() { return Response; }
    public void setResponse(String response) { Response = response; }

    public int getAddedSchools() { return AddedSchools; }
    public void setAddedSchools(int addedSchools) { AddedSchools = addedSchools; }

    public int getAddedTopics() { return AddedTopics; }
    public void setAddedTopics(int addedTopics) { AddedTopics = addedTopics; }

    public int getRemovedSchools() { return RemovedSchools; }
    public void setRemovedSchools(int removedSchools) { RemovedSchools = removedSchools; }

    public int getRemovedTopics() { return RemovedTopics; }
    public void setRemovedTopics(int removedTopics) { RemovedTopics = removedTopics; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means an instance of a subclass is never
        // equal to an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        UpdateSubscriptionResponse that = (UpdateSubscriptionResponse) o;

        if (AddedSchools != that.AddedSchools) return false;
        if (AddedTopics != that.AddedTopics) return false;
        if (RemovedSchools != that.RemovedSchools) return false;
        if (RemovedTopics != that.RemovedTopics) return false;
        return Response != null ? Response.equals(that.Response) : that.Response == null;
    }

    @Override
    public int hashCode() {
        // A null Response starts the hash at 0, and each count then joins as the running result
        // times 31 plus the count. For example, a null Response with only AddedSchools set to 1
        // goes 1, 31, 961 and ends at 29791.
        int result = Response != null ? Response.hashCode() : 0;
        result = 31 * result + AddedSchools;
        result = 31 * result + AddedTopics;
        result = 31 * result + RemovedSchools;
        result = 31 * result + RemovedTopics;
        return result;
    }
}
