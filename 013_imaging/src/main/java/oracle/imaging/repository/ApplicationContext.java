/*
 * Persists per-application settings as a map of strings. Callers work on the transient details
 * map, and JPA stores its entries as Detail rows keyed by application id and detail key.
 * prePersist copies the map into rows and postLoad copies the rows back into the map. merge
 * deletes rows whose keys have been dropped from the map before saving the rest.
 */
package oracle.imaging.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A persistent JPA object representing application-specific details.
 */
@Entity
@Table(name="REPOSITORY_APPCONTEXT")
public class ApplicationContext
{
    /**
     * This value also forms the first half of each Detail row's composite key and is copied into
     * every Detail that prePersist builds.
     */
    @Id
    @Column(name="APP_ID")
    private long appId;

    /** Application name. */
    @Transient
    private String appName;


    /** The persisted details used by the application. */
    @OneToMany(mappedBy = "contextData", cascade = CascadeType.ALL,
               fetch = FetchType.LAZY)
    List<Detail> detailList;

    /** meant to be used as transient for details */
    @Transient
    Map<String, String>  details;

    public void setAppId(long appId)
    {
        this.appId = appId;
    }

    public long getAppId()
    {
        return appId;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }


    public String getAppName()
    {
        return appName;
    }

    /**
     * Rebuilds detailList from scratch on each call, so afterwards the rows match the map exactly.
     * When details is null, the existing detailList is left untouched.
     */
    @PrePersist
    protected void prePersist()
    {
        if ( details != null) {
            detailList = new ArrayList<Detail>();
            for ( String key : details.keySet()) {
                Detail detail = new Detail( key, details.get(key), appId);
                // Setting the back reference ties the row to this context through the APP_ID join
                // column and the cascade.
                detail.contextData = this;
                detailList.add(detail);
            }
        }
    }

    @PostLoad
    protected void postLoad()
    {
        if ( detailList != null) {
            details = new HashMap<String, String>();
            for ( Detail detail : detailList) {
                // A later row with the same key would overwrite an earlier one, but the composite
                // key keeps keys unique for each application.
                details.put( detail.getDetailKey(), detail.getDetailValue());
            }
        }
    }

    /**
     *  Merges the information in this appContext into the database.
     */
    public void merge( EntityManager em)
    {
        // remove stored details whose keys are no longer present before we merge
        ApplicationContext original = em.find( ApplicationContext.class, appId);
        // For example, if the stored keys are a and b and the map holds b and c, then a is removed
        // here, and the merge below updates b and adds c through the cascade.
        for ( Detail detail : original.detailList ) {
            if ( !containsKey(detail.getDetailKey()))
                em.remove(detail);
        }

        // details -> detailList
        prePersist();

        // merge the data into the database
        em.merge(this);
    }

    // Convenience wrappers for Java Map

    private void ensureDetails()
    {
        // Creates the map on first use so that the map-style accessors work on an object that was
        // never loaded or filled.
        if ( details == null )
            details = new HashMap<String, String>();
    }

    public String get(String key)
    {
        ensureDetails();
        return details.get(key);
    }
    public void put(String key, String value)
    {
        ensureDetails();
        details.put( key, value);
    }
    public boolean containsKey(String key)
    {
        ensureDetails();
        return details.containsKey(key);
    }
    public boolean isEmpty()
    {
        ensureDetails();
        return details.isEmpty();
    }
    public String remove(String key)
    {
        // NOTE: implementation ensures
        ensureDetails();
        return details.remove(key);
    }
    public Set<String>  keySet()
    {
        // NOTE: implementation ensures
        ensureDetails();
        return details.keySet();
    }
    public Collection<String> values()
    {
        ensureDetails();
        return details.values();
    }


    @Entity
    @IdClass(Detail.DetailPk.class)
    @Table(name="REPOSITORY_APPDETAILS")
    @NamedQueries({
        // Finds every detail row of one application whose value equals the given detailValue.
        @NamedQuery(
            name="AppDetail.FindAppDetails",
            query="Select i " +
                  "FROM ApplicationContext$Detail i " +
                  "WHERE i.detailValue = :detailValue and i.appId = :appId"
        )
    })
    public static class Detail
    {
        // The id mapping is neither insertable nor updatable, so APP_ID is written through the
        // contextData join column. This field still has to hold the value because it is part of
        // the composite key.
        @Id
        @Column(name="APP_ID", insertable=false, updatable=false)
        private long appId;

        @ManyToOne(cascade =
        { CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH })
        @JoinColumn(name = "APP_ID", referencedColumnName = "APP_ID")
        @XmlTransient
        private ApplicationContext contextData;

        @Id
        @Column
        private String detailKey;

        @Column
        private String detailValue;


        // Composite key class named by the IdClass annotation. Its field names and types match the
        // two id fields of Detail.
        protected static class DetailPk
        {
            long appId;
            String detailKey;
        }

        // No-argument constructor for JPA. A row built this way has no key until its setters run.
        public Detail()
        {
        }

        public Detail(String detailKey, String detailValue, long appId)
        {
            this.detailKey = detailKey;
            this.detailValue = detailValue;
            this.appId = appId;
        }

        // Prints the key and value, for example "color:blue".
        @Override
        public String toString()
        {
            return detailKey + ":" + detailValue;
        }

        public void setAppId(long appId)
        {
            this.appId = appId;
        }

        public long getAppId()
        {
            return appId;
        }

        public void setDetailKey(String detailKey)
        {
            this.detailKey = detailKey;
        }

        public String getDetailKey()
        {
            return detailKey;
        }

        public void setDetailValue(String detailValue)
        {
            this.detailValue = detailValue;
        }

        public String getDetailValue()
        {
            return detailValue;
        }
    }
}
