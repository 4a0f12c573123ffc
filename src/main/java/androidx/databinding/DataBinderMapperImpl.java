package androidx.databinding;

/**
 * The mapper that the data-binding compiler generates into each app and that DataBindingUtil's
 * static initializer instantiates: it hands each layout to the app's own mapper, which brings in
 * the layout mapper and the library adapters' mapper as its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.melriro.telematics.databinding.AppDataBinderMapper());
    }
}
