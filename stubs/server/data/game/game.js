// A tiny game for the container: it asks for the screen, draws a star, keeps a score in cloud
// storage on each tap, and logs every event the container sends.
var ServiceJSBridge = {
  callbacks: {},
  next: 1,
  invoke: function (name, params, done) {
    var id = 'js' + this.next++;
    this.callbacks[id] = done;
    LetoJSCore.invoke(name, JSON.stringify(params || {}), id);
  },
  invokeCallbackHandler: function (id, result) {
    var done = this.callbacks[id];
    delete this.callbacks[id];
    if (done) done(result);
  },
  subscribeHandler: function (event, data, webviewId) {
    console.log('event ' + event + ' ' + data);
  }
};

var score = 0;
var canvas = document.getElementById('stage');
var ctx = canvas.getContext('2d');

function draw(info) {
  canvas.width = window.innerWidth;
  canvas.height = window.innerHeight;
  ctx.fillStyle = '#ffd700';
  ctx.font = '48px sans-serif';
  ctx.fillText('\u2605 ' + score, canvas.width / 2 - 40, canvas.height / 2);
  if (info) ctx.fillText(info.screenWidth + 'x' + info.screenHeight, 20, 60);
}

ServiceJSBridge.invoke('getSystemInfo', {}, draw);
canvas.addEventListener('click', function () {
  score++;
  draw();
  ServiceJSBridge.invoke('setUserCloudStorage', {KVDataList: [{key: 'score', value: String(score)}]});
});
