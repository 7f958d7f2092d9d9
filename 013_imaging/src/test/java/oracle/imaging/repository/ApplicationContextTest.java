/*
 * Persists an ApplicationContext with key-value details into an in-memory H2 database, loads it
 * back and applies changes through its merge method, checking that removed, changed and added keys
 * all come out right.
 */
package oracle.imaging.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.jupiter.api.Test;

class ApplicationContextTest
{
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between entity managers, and with the
     * shared cache off each load reads from the database.
     */
    private final EntityManagerFactory factory = Persistence.createEntityManagerFactory("imaging", Map.of(
        "javax.persistence.jdbc.url", "jdbc:h2:mem:imaging;DB_CLOSE_DELAY=-1",
        "javax.persistence.schema-generation.database.action", "drop-and-create",
        "javax.persistence.sharedCache.mode", "NONE"));

    private void inTransaction(Consumer<EntityManager> work)
    {
        EntityManager em = factory.createEntityManager();
        em.getTransaction().begin();
        work.accept(em);
        em.getTransaction().commit();
        em.close();
    }

    /**
     * Closing the manager leaves the returned context detached, so changes to it reach the
     * database only through merge.
     */
    private ApplicationContext load(long appId)
    {
        EntityManager em = factory.createEntityManager();
        ApplicationContext context = em.find(ApplicationContext.class, appId);
        em.close();
        return context;
    }

    @Test
    void persistsLoadsAndMergesDetails()
    {
        ApplicationContext context = new ApplicationContext();
        context.setAppId(3);
        context.put("a", "1");
        context.put("b", "2");
        inTransaction(em -> em.persist(context));

        ApplicationContext loaded = load(3);
        assertEquals("2", loaded.get("b"));
        loaded.remove("a");
        loaded.put("b", "20");
        loaded.put("c", "3");
        // loaded::merge hands the transaction's entity manager to the context's own merge method.
        inTransaction(loaded::merge);

        ApplicationContext merged = load(3);
        assertEquals(Set.of("b", "c"), merged.keySet());
        assertEquals("20", merged.get("b"));
        factory.close();
    }
}
