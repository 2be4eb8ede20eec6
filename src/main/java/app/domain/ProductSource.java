/*
 * Contract for streaming product state for a query and checking whether a product is enabled or
 * supported.
 */
package app.domain;

import flow.Flow;
import model.Product;
import query.ProductQuery;
import state.ProductState;

public interface ProductSource {

    Flow<ProductState> observeProducts(ProductQuery query);

    boolean isEnabled(Product product);

    boolean isSupported(Product product);

}
