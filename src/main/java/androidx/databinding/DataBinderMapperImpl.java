package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: the app's layout-to-binding mapper, with the
 * mappers it depends on merged in.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new my.frank.DataBinderMapperImpl());
  }
}
