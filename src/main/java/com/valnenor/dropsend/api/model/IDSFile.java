/*
 * Defines a serializable file record through paired accessors: each getter has a matching setter,
 * and every value is a boxed type, so null can mark an unknown size, lifetime or flag.
 * Implementations choose how the values are stored; the interface fixes only their names and
 * types.
 */
package com.valnenor.dropsend.api.model;

import java.io.Serializable;

public interface IDSFile extends Serializable{

    String getDescription();

    Integer getSize();

    String getName();

    Integer getType();

    Integer getDaysToLive();

    Integer getHoursToLive();

    Boolean getHasPassword();

    String getPassword();

    Boolean getIsDownloadable();
    
    Boolean getIsExpired();

    String getUid();

    void setName(String name);

    void setIsExpired(Boolean isExpired);

    void setUid(String uid);

    void setHoursToLive(Integer hoursToLive);

    void setDaysToLive(Integer daysToLive);
    
    void setSize(Integer size);
    
    void setIsDownloadable(Boolean isDownloadable);
    
    void setDescription(String description);

    void setPassword(String password);

    void setHasPassword(Boolean hasPassword);

    void setType(Integer type);
    
}
