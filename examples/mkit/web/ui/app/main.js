mkit.require('widgets.Grid');
mkit.requireCss('app.main');
var title = mstr.getDesc(2901, "Title");
