// Stands in for the class that the data binding compiler generates in every app
// (androidx.databinding.DataBinderMapperImpl): it merges the app's own mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.dorvano.client.DataBinderMapperImpl());
    }
}
