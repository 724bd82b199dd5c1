// Stand-in for Cloud Firestore (firebase-firestore, not served here): Query over one collection
// of the in-memory store, with equality filters, ordering, a start-after cursor and a limit,
// applied as Firestore applies them.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final String collectionPath;
    private final List<Object[]> equalities;
    private final List<Object[]> orders;
    private final long limit;
    private final DocumentSnapshot startAfter;

    Query(String collectionPath) {
        this(collectionPath, new ArrayList<>(), new ArrayList<>(), -1, null);
    }

    private Query(String collectionPath, List<Object[]> equalities, List<Object[]> orders, long limit, DocumentSnapshot startAfter) {
        this.collectionPath = collectionPath;
        this.equalities = equalities;
        this.orders = orders;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> newEqualities = new ArrayList<>(equalities);
        newEqualities.add(new Object[]{field, CustomClassMapper.convert(value)});
        return new Query(collectionPath, newEqualities, orders, limit, startAfter);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> newOrders = new ArrayList<>(orders);
        newOrders.add(new Object[]{field, direction});
        return new Query(collectionPath, equalities, newOrders, limit, startAfter);
    }

    public Query limit(long limit) {
        return new Query(collectionPath, equalities, orders, limit, startAfter);
    }

    /** Starts after the given document's place in this query's order, that document left out. */
    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(collectionPath, equalities, orders, limit, snapshot);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return FirebaseFirestore.listen(this, listener);
    }

    QuerySnapshot run() {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot document : FirebaseFirestore.documentsOf(collectionPath)) {
            if (matches(document.data)) {
                result.add(document);
            }
        }
        Comparator<DocumentSnapshot> order = order();
        result.sort(order);
        if (startAfter != null) {
            while (!result.isEmpty() && order.compare(result.get(0), startAfter) <= 0) {
                result.remove(0);
            }
        }
        // A negative limit means no limit here, and limit(0) gives an empty result; Firestore
        // rejects any limit that is not positive.
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        return new QuerySnapshot(result);
    }

    /** Equality filters, and (as Firestore does) only documents holding every ordered field. */
    private boolean matches(Map<String, Object> data) {
        for (Object[] equality : equalities) {
            if (!data.containsKey((String) equality[0]) || compareValues(data.get((String) equality[0]), equality[1]) != 0) {
                return false;
            }
        }
        for (Object[] order : orders) {
            if (!data.containsKey((String) order[0])) {
                return false;
            }
        }
        return true;
    }

    /** The orderBy fields, then the document id in the direction of the last orderBy. */
    private Comparator<DocumentSnapshot> order() {
        return (a, b) -> {
            Direction lastDirection = Direction.ASCENDING;
            for (Object[] order : orders) {
                lastDirection = (Direction) order[1];
                int compared = compareValues(a.data.get((String) order[0]), b.data.get((String) order[0]));
                if (compared != 0) {
                    return lastDirection == Direction.ASCENDING ? compared : -compared;
                }
            }
            int compared = a.getId().compareTo(b.getId());
            return lastDirection == Direction.ASCENDING ? compared : -compared;
        };
    }

    /** Firestore's order of types: null, booleans, numbers (by value), strings, then the rest. */
    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        int typeCompared = Integer.compare(typeOrder(a), typeOrder(b));
        if (typeCompared != 0 || a == null) {
            return typeCompared;
        }
        if (a instanceof Number) {
            // Double.compare puts NaN above every other number, while Firestore orders NaN before
            // all other numbers.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
    }

    private static int typeOrder(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Number) {
            return 2;
        } else if (value instanceof String) {
            return 3;
        }
        // Every other type shares this last rank and is compared by compareTo or toString.
        // Firestore gives timestamps, byte data, references, geo points, arrays and maps ranks of
        // their own, with timestamps before strings.
        return 4;
    }
}
